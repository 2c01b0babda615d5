// Host stand-in (stubs/): a table model over lists of strings, one list per column, kept in step:
// edits of the table change the lists.
package com.intellij.codeInspection.ui;

import com.intellij.util.ui.ItemRemovable;
import org.jetbrains.annotations.NotNull;

import javax.swing.table.AbstractTableModel;
import java.util.Collections;
import java.util.List;

/**
 * Rows index every column list: addRow appends "" to each, removeRow drops that index from each,
 * the first list counts rows, and edits store String.valueOf.
 */
public class ListWrappingTableModel extends AbstractTableModel implements ItemRemovable {
  private final List<List<String>> myColumns;
  private final String[] myColumnNames;

  public ListWrappingTableModel(@NotNull List<List<String>> columns, @NotNull String... columnNames) {
    myColumns = columns;
    myColumnNames = columnNames;
  }

  public ListWrappingTableModel(@NotNull List<String> list, @NotNull String columnName) {
    this(Collections.singletonList(list), columnName);
  }

  /** Adds an empty row at the end. */
  public void addRow() {
    for (List<String> column : myColumns) column.add("");
    fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
  }

  @Override public void removeRow(int index) {
    for (List<String> column : myColumns) column.remove(index);
    fireTableRowsDeleted(index, index);
  }

  @Override public int getRowCount() { return myColumns.get(0).size(); }
  @Override public int getColumnCount() { return myColumns.size(); }
  @Override public String getColumnName(int column) { return myColumnNames[column]; }
  @Override public Object getValueAt(int row, int column) { return myColumns.get(column).get(row); }
  @Override public boolean isCellEditable(int row, int column) { return true; }

  @Override public void setValueAt(Object value, int row, int column) {
    myColumns.get(column).set(row, String.valueOf(value));
    fireTableCellUpdated(row, column);
  }
}
