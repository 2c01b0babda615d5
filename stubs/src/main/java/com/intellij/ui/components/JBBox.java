// Host stand-in (stubs/): a box layout container.
package com.intellij.ui.components;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class JBBox extends Box {
  public JBBox(int axis) { super(axis); }

  public static JBBox createVerticalBox() { return new JBBox(BoxLayout.Y_AXIS); }
}
