// Host stand-in (stubs/): a dialog over plain Swing. See show() for how it is answered.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  private final Action myOKAction = new AbstractAction("OK") {
    @Override public void actionPerformed(ActionEvent e) { doOKAction(); }
  };
  private final Action myCancelAction = new AbstractAction("Cancel") {
    @Override public void actionPerformed(ActionEvent e) { doCancelAction(); }
  };
  private final JLabel myErrorLabel = new JLabel();
  private String myTitle = "";
  private JComponent myCenterPanel;
  private boolean myInitialized;
  private boolean myClosed;
  private int myExitCode = CANCEL_EXIT_CODE;
  private List<ValidationInfo> myErrors = Collections.emptyList();
  private JDialog myDialog;

  protected DialogWrapper(@Nullable Project project, boolean canBeParent) {}

  /** Builds the content; plain Swing components, so this works without a display too. */
  protected void init() {
    myCenterPanel = createCenterPanel();
    myInitialized = true;
  }

  @Nullable protected abstract JComponent createCenterPanel();

  public void setTitle(String title) {
    myTitle = title;
    if (myDialog != null) myDialog.setTitle(title);
  }

  public String getTitle() { return myTitle; }
  @Nullable public JComponent getPreferredFocusedComponent() { return null; }
  @Nullable protected String getDimensionServiceKey() { return null; }
  @Nullable protected String getHelpId() { return null; }

  protected void setErrorInfoAll(@NotNull List<ValidationInfo> infos) {
    myErrors = infos;
    myErrorLabel.setText(infos.isEmpty() ? "" : "<html>" + errorText("<br>") + "</html>");
  }

  @NotNull protected Action getOKAction() { return myOKAction; }
  @NotNull protected Action getCancelAction() { return myCancelAction; }
  protected Action @NotNull [] createActions() { return new Action[]{getOKAction(), getCancelAction()}; }

  protected void doOKAction() { close(OK_EXIT_CODE); }
  public void doCancelAction() { close(CANCEL_EXIT_CODE); }

  public void close(int exitCode) {
    myExitCode = exitCode;
    myClosed = true;
    if (myDialog != null) myDialog.dispose();
  }

  public boolean isOK() { return myExitCode == OK_EXIT_CODE; }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  /**
   * Opens the dialog and returns once it is closed. In an interactive run a person answers it. Otherwise
   * the queued texts are typed into it (see typeAnswers), then the answer comes from PresetAnswers (OK unless
   * preset) and is printed: OK presses the OK action if
   * it is enabled (else the dialog's errors are printed and it is cancelled); a dialog OK leaves open is
   * cancelled. With a display the dialog is really shown (modal only when a person answers it).
   */
  public void show() {
    if (!myInitialized) init();
    myClosed = false;
    myExitCode = CANCEL_EXIT_CODE;
    if (!PresetAnswers.isInteractive()) typeAnswers();
    Integer answer = PresetAnswers.isInteractive() ? null : PresetAnswers.next(Integer.class, OK_EXIT_CODE);
    if (!GraphicsEnvironment.isHeadless()) {
      myDialog = createDialog(answer == null);
      myDialog.setVisible(true);
    }
    if (answer != null) answer(answer);
    myDialog = null;
  }

  /**
   * Types the queued texts, as a person at the keyboard would: a text naming one of the dialog's buttons or check
   * boxes clicks it; any other text goes into the next place, from the preferred focused component on in the order
   * of the components, replacing what stands there. A place is a text field, a combo box, each editable cell of a
   * table (row by row; typing selects the cell) or a list (the text names the items chosen, between commas; an item
   * is named by its text or the text's first word).
   */
  private void typeAnswers() {
    int next = -1;
    for (String text; myCenterPanel != null && (text = PresetAnswers.nextText()) != null; ) {
      AbstractButton button = findButton(myCenterPanel, text);
      if (button != null) {
        button.doClick();
        System.out.println("[" + myTitle + "] click " + text + (button instanceof JCheckBox ? button.isSelected() ? ": checked" : ": unchecked" : ""));
        continue;
      }
      System.out.println("[" + myTitle + "] type " + text);
      List<Map.Entry<Component, Consumer<String>>> places = new ArrayList<>();
      collectPlaces(myCenterPanel, places);
      JComponent focused = getPreferredFocusedComponent();
      if (next < 0) {
        next = 0;
        while (focused != null && next < places.size() && !SwingUtilities.isDescendingFrom(places.get(next).getKey(), focused)) next++;
        if (next == places.size()) next = 0;
      }
      if (next >= places.size()) throw new IllegalStateException("No place to type '" + text + "' in " + myTitle);
      places.get(next++).getValue().accept(text);
    }
  }

  private static AbstractButton findButton(Component component, String text) {
    if (component instanceof AbstractButton && text.equals(((AbstractButton)component).getText())) return (AbstractButton)component;
    if (!(component instanceof Container)) return null;
    for (Component child : ((Container)component).getComponents()) {
      AbstractButton button = findButton(child, text);
      if (button != null) return button;
    }
    return null;
  }

  private static void collectPlaces(Component component, List<Map.Entry<Component, Consumer<String>>> places) {
    if (component instanceof JTextComponent && ((JTextComponent)component).isEditable()) {
      places.add(Map.entry(component, ((JTextComponent)component)::setText));
    }
    else if (component instanceof JComboBox) {
      JComboBox<?> comboBox = (JComboBox<?>)component;
      places.add(Map.entry(component, text -> {
        comboBox.getEditor().setItem(text);
        comboBox.setSelectedItem(text);
      }));
    }
    else if (component instanceof JTable) {
      JTable table = (JTable)component;
      for (int row = 0; row < table.getRowCount(); row++) {
        for (int column = 0; column < table.getColumnCount(); column++) {
          if (!table.isCellEditable(row, column)) continue;
          int r = row, c = column;
          places.add(Map.entry(component, text -> {
            table.changeSelection(r, c, false, false);
            table.setValueAt(text, r, c);
          }));
        }
      }
    }
    else if (component instanceof JList) {
      JList<?> list = (JList<?>)component;
      places.add(Map.entry(component, text -> {
        List<String> names = List.of(text.split("\\s*,\\s*"));
        list.setSelectedIndices(IntStream.range(0, list.getModel().getSize()).filter(i -> {
          String item = String.valueOf(list.getModel().getElementAt(i));
          return names.contains(item) || names.contains(item.split(" ")[0]);
        }).toArray());
      }));
    }
    else if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) collectPlaces(child, places);
    }
  }

  private void answer(int answer) {
    Action ok = getOKAction();
    boolean pressOK = answer == OK_EXIT_CODE && ok.isEnabled();
    String errors = myErrors.isEmpty() ? "" : " (" + errorText("; ") + ")";
    System.out.println("[" + myTitle + "] " + (pressOK ? "OK" : answer == OK_EXIT_CODE ? "OK is disabled" + errors + ": Cancel" : "Cancel"));
    if (pressOK) ok.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
    if (!myClosed) doCancelAction();
  }

  private String errorText(String separator) {
    return myErrors.stream().map(info -> info.message).collect(Collectors.joining(separator));
  }

  /** Modal when a person answers it: then setVisible returns once it is closed. */
  private JDialog createDialog(boolean modal) {
    JDialog dialog = new JDialog((Frame)null, myTitle, modal);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (Action action : createActions()) buttons.add(new JButton(action));
    JPanel south = new JPanel(new BorderLayout());
    south.add(myErrorLabel, BorderLayout.WEST);
    south.add(buttons, BorderLayout.EAST);
    if (myCenterPanel != null) dialog.getContentPane().add(myCenterPanel, BorderLayout.CENTER);
    dialog.getContentPane().add(south, BorderLayout.SOUTH);
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      @Override public void windowOpened(WindowEvent e) {
        JComponent focused = getPreferredFocusedComponent();
        if (focused != null) focused.requestFocusInWindow();
      }

      @Override public void windowClosing(WindowEvent e) { doCancelAction(); }
    });
    dialog.pack();
    dialog.setLocationRelativeTo(null);
    return dialog;
  }
}
