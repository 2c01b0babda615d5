// Host stand-in (stubs/): a panel laid out by a BorderLayout, filled by chained calls.
package com.intellij.util.ui.components;

import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Component;

public class BorderLayoutPanel extends JPanel {
  public BorderLayoutPanel() { super(new BorderLayout()); }

  @NotNull public BorderLayoutPanel addToRight(@NotNull Component component) {
    add(component, BorderLayout.EAST);
    return this;
  }
}
