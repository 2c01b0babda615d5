// Host stand-in (stubs/): puts a table in a panel with Add and Remove buttons above it.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import java.awt.BorderLayout;
import java.awt.FlowLayout;

public class ToolbarDecorator {
  private final JTable myTable;
  private AnActionButtonRunnable myAddAction;
  private AnActionButtonRunnable myRemoveAction;

  private ToolbarDecorator(@NotNull JTable table) { myTable = table; }

  @NotNull public static ToolbarDecorator createDecorator(@NotNull JTable table) { return new ToolbarDecorator(table); }

  @NotNull public ToolbarDecorator setAddAction(@NotNull AnActionButtonRunnable action) {
    myAddAction = action;
    return this;
  }

  @NotNull public ToolbarDecorator setRemoveAction(@NotNull AnActionButtonRunnable action) {
    myRemoveAction = action;
    return this;
  }

  /** The stand-in's toolbar has no Up/Down buttons, so there is nothing to turn off. */
  @NotNull public ToolbarDecorator disableUpDownActions() { return this; }

  @NotNull public JPanel createPanel() {
    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    // Without setAddAction or setRemoveAction the button is left out. IntelliJ's decorator adds
    // default Add and Remove actions when the table's model is editable.
    if (myAddAction != null) toolbar.add(button("Add", myAddAction));
    if (myRemoveAction != null) toolbar.add(button("Remove", myRemoveAction));
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(toolbar, BorderLayout.NORTH);
    panel.add(new JScrollPane(myTable), BorderLayout.CENTER);
    return panel;
  }

  private static JButton button(String text, AnActionButtonRunnable runnable) {
    AnActionButton action = new AnActionButton(text) {
      @Override public void actionPerformed(@NotNull AnActionEvent e) { runnable.run(this); }
    };
    JButton button = new JButton(text);
    button.addActionListener(e -> action.actionPerformed(new AnActionEvent(null)));
    return button;
  }
}
