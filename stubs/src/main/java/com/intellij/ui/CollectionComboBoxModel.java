// Host stand-in (stubs/): a combo box model over a list; the first item starts selected.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CollectionComboBoxModel<T> extends AbstractListModel<T> implements ComboBoxModel<T> {
  private final List<T> myItems;
  private T mySelection;

  public CollectionComboBoxModel(@NotNull List<T> items) {
    myItems = new ArrayList<>(items);
    mySelection = items.isEmpty() ? null : items.get(0);
  }

  @Override public int getSize() { return myItems.size(); }
  @Override public T getElementAt(int index) { return myItems.get(index); }
  @Override public Object getSelectedItem() { return mySelection; }
  @Nullable public T getSelected() { return mySelection; }

  @SuppressWarnings("unchecked")
  @Override public void setSelectedItem(@Nullable Object item) {
    if (Objects.equals(mySelection, item)) return;
    mySelection = (T)item;
    fireContentsChanged(this, -1, -1);
  }
}
