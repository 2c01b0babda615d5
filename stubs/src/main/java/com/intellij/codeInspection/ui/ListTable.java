// Host stand-in (stubs/): a table showing a ListWrappingTableModel.
package com.intellij.codeInspection.ui;

import com.intellij.ui.table.JBTable;
import org.jetbrains.annotations.NotNull;

public class ListTable extends JBTable {
  public ListTable(@NotNull ListWrappingTableModel model) {
    super(model);
  }
}
