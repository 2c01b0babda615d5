/*
 * Shows the builder's starting signature as a name field, two tables of rows (name, type text,
 * default value) and a grouping checkbox, and on OK turns the rows back into GoParameterInfo
 * entries for a GoChangeSignatureProcessor. Each edit to the name field or to either table runs
 * validateButtons again. It parses each new or changed type and each default value through
 * GoElementFactory, and it enables Refactor and Preview only when no error is found. A row keeps
 * the GoParameterInfo it came from, so an unchanged type is reused as the existing element instead
 * of being parsed again.
 */
package com.selradex.refactor.changeSignature;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.ui.DocumentAdapter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.event.DocumentEvent;
import javax.swing.table.AbstractTableModel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

/**
 * The Change Signature dialog: the name, the parameters and the results (name, type, and the value
 * new call sites or returns get), and whether adjacent names share their type.
 */
class GoChangeSignatureDialog extends RefactoringDialog {
  /**
   * The order here fixes the column indexes that getValueAt and setValueAt use: 0 is the name, 1
   * the type and 2 the default value.
   */
  private static final String[] COLUMNS = {"Name", "Type", "Default value"};
  private final GoChangeSignatureBuilder myBuilder;
  private final GoNamedSignatureOwner myMethod;
  private final JTextField myName;
  private final JTable myParameters;
  private final JTable myResults;
  private final JCheckBox myReuseTypes;
  private final JTabbedPane myTabs = new JTabbedPane();

  GoChangeSignatureDialog(@NotNull GoChangeSignatureBuilder builder) {
    super(builder.getMethod().getProject(), true);
    myBuilder = builder;
    myMethod = builder.getMethod();
    myName = new JTextField(myMethod.getName(), 30);
    // Validation runs on each keystroke, so the buttons follow the name as it is typed.
    myName.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        validateButtons();
      }
    });
    // Each table gets its own Rows model built from the builder's lists; edits change the row
    // strings, not those lists.
    myParameters = new JTable(new Rows(builder.getParameters()));
    myResults = new JTable(new Rows(builder.getResultParameters()));
    myReuseTypes = new JCheckBox("Group adjacent parameters of one type", builder.isReuseTypes());
    setTitle("Change Signature");
    // init builds the panel through createCenterPanel, which reads the tables and the builder, so
    // all fields must be set before this call.
    init();
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    myTabs.addTab("Parameters", tablePanel(myParameters));
    myTabs.addTab("Result parameters", tablePanel(myResults));
    // Tabs are added parameters first, so the builder's active tab 0 selects the parameters and 1
    // selects the results.
    myTabs.setSelectedIndex(myBuilder.getActiveTab());
    JPanel name = new JPanel(new FlowLayout(FlowLayout.LEFT));
    name.add(new JLabel("Name:"));
    name.add(myName);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(name, BorderLayout.NORTH);
    panel.add(myTabs, BorderLayout.CENTER);
    panel.add(myReuseTypes, BorderLayout.SOUTH);
    return panel;
  }

  @NotNull
  private JPanel tablePanel(@NotNull JTable table) {
    Rows rows = (Rows)table.getModel();
    // The listener sits on the model, so Add, Remove and the moves, which fire data changes, also
    // trigger validation.
    rows.addTableModelListener(e -> validateButtons());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // With nothing selected getSelectedRow is -1, so the new row goes in at index 0, the top.
    buttons.add(button("Add", () -> rows.add(table.getSelectedRow() + 1)));
    // With nothing selected the index is -1, which Rows.remove ignores.
    buttons.add(button("Remove", () -> rows.remove(table.getSelectedRow())));
    buttons.add(button("Move Up", () -> rows.move(table, -1)));
    buttons.add(button("Move Down", () -> rows.move(table, 1)));
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(buttons, BorderLayout.NORTH);
    panel.add(new JScrollPane(table), BorderLayout.CENTER);
    return panel;
  }

  @NotNull
  private static JButton button(@NotNull String text, @NotNull Runnable action) {
    JButton button = new JButton(text);
    button.addActionListener(e -> action.run());
    return button;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myName;
  }

  @Override
  protected void validateButtons() {
    List<ValidationInfo> errors = new ArrayList<>();
    if (!isIdentifier(myName.getText().trim())) errors.add(new ValidationInfo("'" + myName.getText() + "' is not a valid name", myName));
    // One set serves both tables, so a name used by a parameter and by a result is reported on the
    // result, because parameters are checked first.
    Set<String> names = new HashSet<>();
    check(errors, "parameter", ((Rows)myParameters.getModel()).myRows, names, true);
    check(errors, "result", ((Rows)myResults.getModel()).myRows, names, false);
    setErrorInfoAll(errors);
    getRefactorAction().setEnabled(errors.isEmpty());
    getPreviewAction().setEnabled(errors.isEmpty());
  }

  private void check(@NotNull List<ValidationInfo> errors, @NotNull String kind, @NotNull List<Row> rows, @NotNull Set<String> names,
                     boolean mayBeVariadic) {
    // All rows named or none: rows "a int" and "int" give 1 named out of 2, which is an error. An
    // empty table gives 0 and passes.
    long named = rows.stream().filter(row -> !row.name.isEmpty()).count();
    if (named != 0 && named != rows.size()) errors.add(new ValidationInfo("Every " + kind + " must have a name, or none"));
    for (int i = 0; i < rows.size(); i++) {
      Row row = rows.get(i);
      String which = StringUtil.formatOrdinal(i + 1) + " " + kind;
      // Empty names and "_" are never added to the set, so either may appear any number of times.
      if (!row.name.isEmpty() && !row.name.equals("_") && (!isIdentifier(row.name) || !names.add(row.name))) {
        errors.add(new ValidationInfo("The name '" + row.name + "' of the " + which + " is invalid or used twice"));
      }
      boolean variadic = row.type.startsWith("...");
      // Results may never be variadic, and a parameter may be variadic only in the last row.
      if (variadic && (!mayBeVariadic || i != rows.size() - 1)) errors.add(new ValidationInfo("Only the last parameter may be variadic"));
      // Only a new row or a row whose type text differs from its original is parsed. An unchanged
      // type is taken as it stands.
      if ((row.origin == null || !row.type.equals(row.originalType)) && parse(() -> createType(row)) == null) {
        errors.add(new ValidationInfo("The type of the " + which + " is not a Go type"));
      }
      if (!row.value.isEmpty() && parse(() -> createValue(row)) == null) {
        errors.add(new ValidationInfo("The default value of the " + which + " is not a Go expression"));
      }
    }
  }

  private boolean isIdentifier(@NotNull String name) {
    return parse(() -> GoElementFactory.createIdentifierFromText(myProject, name)) != null;
  }

  @Nullable
  private static <T> T parse(@NotNull Supplier<T> parser) {
    try {
      return parser.get();
    }
    catch (IllegalArgumentException e) {
      return null;
    }
  }

  @NotNull
  private GoType createType(@NotNull Row row) {
    // The "..." prefix is stripped and handled as the variadic flag, so "...string" is parsed as
    // "string".
    String text = StringUtil.trimStart(row.type, "...").trim();
    GoType type = GoElementFactory.createType(myProject, text, myMethod);
    // Any difference between the parsed text and the input is rejected by throwing, which parse
    // turns into null.
    if (!type.getText().equals(text)) throw new IllegalArgumentException(text);
    return type;
  }

  @Nullable
  private GoExpression createValue(@NotNull Row row) {
    // An empty value means no default, and check never calls this for one.
    if (row.value.isEmpty()) return null;
    GoExpression expression = GoElementFactory.createExpression(myProject, row.value);
    if (!expression.getText().equals(row.value)) throw new IllegalArgumentException(row.value);
    return expression;
  }

  @Override
  protected void doAction() {
    // The name is trimmed here as it is in validation.
    GoMethodChangeInfo info = myBuilder.build(myName.getText().trim(), toParameters(myParameters), toParameters(myResults), myReuseTypes.isSelected());
    invokeRefactoring(new GoChangeSignatureProcessor(info));
  }

  @NotNull
  private List<GoParameterInfo> toParameters(@NotNull JTable table) {
    List<GoParameterInfo> result = new ArrayList<>();
    for (Row row : ((Rows)table.getModel()).myRows) {
      boolean variadic = row.type.startsWith("...");
      // An unchanged type reuses the original entry's type element; any other type is parsed. This
      // throws on bad text, which validation keeps from happening by disabling the actions.
      GoType type = row.origin != null && row.type.equals(row.originalType) ? row.origin.getType() : createType(row);
      GoParameterInfo parameter = new GoParameterInfo(row.origin != null ? row.origin : new GoParameterInfo(-1, type, variadic), type, variadic,
                                                      createValue(row));
      parameter.setName(row.name);
      result.add(parameter);
    }
    return result;
  }

  /** A line of a table; a new one has no origin. */
  private static final class Row {
    @Nullable final GoParameterInfo origin;
    /**
     * Compared with the current type text to decide whether the type must be parsed again.
     */
    @NotNull final String originalType;
    @NotNull String name;
    @NotNull String type;
    @NotNull String value;

    Row(@Nullable GoParameterInfo origin) {
      this.origin = origin;
      originalType = origin != null ? origin.getTypeText() : "";
      name = origin != null ? origin.getName() : "";
      type = originalType;
      value = origin != null && origin.getDefaultValueExpression() != null ? origin.getDefaultValueExpression().getText() : "";
    }
  }

  private static final class Rows extends AbstractTableModel {
    /**
     * The list order is the order of the new signature.
     */
    private final List<Row> myRows = new ArrayList<>();

    Rows(@NotNull List<GoParameterInfo> parameters) {
      parameters.forEach(parameter -> myRows.add(new Row(parameter)));
    }

    /**
     * An index equal to the size appends at the end.
     */
    void add(int index) {
      myRows.add(index, new Row(null));
      fireTableDataChanged();
    }

    void remove(int index) {
      if (index < 0) return;
      myRows.remove(index);
      fireTableDataChanged();
    }

    void move(@NotNull JTable table, int by) {
      int from = table.getSelectedRow();
      int to = from + by;
      // Moving the first row up or the last row down does nothing: with 3 rows, from 2 by 1 gives
      // 3, which is not below the size of 3.
      if (from < 0 || to < 0 || to >= myRows.size()) return;
      // The rows are adjacent, so removing and then inserting at the target swaps them in either
      // direction.
      myRows.add(to, myRows.remove(from));
      fireTableDataChanged();
      // A full data change clears the JTable selection, so the moved row is selected again and
      // repeated clicks keep moving it.
      table.getSelectionModel().setSelectionInterval(to, to);
    }

    @Override
    public int getRowCount() {
      return myRows.size();
    }

    @Override
    public int getColumnCount() {
      return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
      return COLUMNS[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
      return true;
    }

    @Override
    public Object getValueAt(int row, int column) {
      Row line = myRows.get(row);
      return column == 0 ? line.name : column == 1 ? line.type : line.value;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
      Row line = myRows.get(row);
      // Every cell is trimmed on entry, which the name and "..." checks depend on.
      String text = String.valueOf(value).trim();
      if (column == 0) line.name = text;
      else if (column == 1) line.type = text;
      else line.value = text;
      fireTableCellUpdated(row, column);
    }
  }
}
