// Host stand-in (stubs/): icons painted side by side, each in its own slot.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class RowIcon implements Icon {
  private final Icon[] myIcons;

  public RowIcon(int iconCount) { myIcons = new Icon[iconCount]; }

  public void setIcon(@Nullable Icon icon, int index) { myIcons[index] = icon; }

  @Override public void paintIcon(Component c, Graphics g, int x, int y) {
    for (Icon icon : myIcons) {
      if (icon == null) continue;
      // Each icon is centred vertically against the tallest one here, whereas IntelliJ's RowIcon
      // built with only a count aligns its icons to the top.
      icon.paintIcon(c, g, x, y + (getIconHeight() - icon.getIconHeight()) / 2);
      x += icon.getIconWidth();
    }
  }

  @Override public int getIconWidth() {
    int width = 0;
    for (Icon icon : myIcons) width += icon == null ? 0 : icon.getIconWidth();
    return width;
  }

  @Override public int getIconHeight() {
    int height = 0;
    for (Icon icon : myIcons) height = Math.max(height, icon == null ? 0 : icon.getIconHeight());
    return height;
  }
}
