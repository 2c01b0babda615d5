// Host stand-in (stubs/): table helpers.
package com.intellij.ui;

import com.intellij.util.ui.ItemRemovable;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTable;

public class TableUtil {
  /** Removes the selected rows from the table's model, which must be ItemRemovable, and selects the row now at the first place. */
  public static void removeSelectedItems(@NotNull JTable table) {
    if (table.isEditing()) table.getCellEditor().stopCellEditing();
    int[] rows = table.getSelectedRows();
    if (rows.length == 0) return;
    ItemRemovable model = (ItemRemovable)table.getModel();
    for (int i = rows.length - 1; i >= 0; i--) model.removeRow(table.convertRowIndexToModel(rows[i]));
    int next = Math.min(rows[0], table.getRowCount() - 1);
    if (next >= 0) table.setRowSelectionInterval(next, next);
  }
}
