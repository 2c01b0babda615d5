// Host stand-in (stubs/): a table model whose rows can be removed (see TableUtil).
package com.intellij.util.ui;

public interface ItemRemovable {
  void removeRow(int index);
}
