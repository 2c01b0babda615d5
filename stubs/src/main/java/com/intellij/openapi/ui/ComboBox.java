// Host stand-in (stubs/): a combo box at least a given width wide.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import java.awt.Dimension;

public class ComboBox<E> extends JComboBox<E> {
  private final int myMinimumAndPreferredWidth;

  public ComboBox(ComboBoxModel<E> model, int width) {
    super(model);
    myMinimumAndPreferredWidth = width;
  }

  @Override public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    return new Dimension(Math.max(size.width, myMinimumAndPreferredWidth), size.height);
  }

  @Override public Dimension getMinimumSize() {
    Dimension size = super.getMinimumSize();
    return new Dimension(Math.max(size.width, myMinimumAndPreferredWidth), size.height);
  }
}
