// Host stand-in (stubs/): a colour of the light or dark theme; the stand-in's theme is Swing's light one.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.UIManager;
import java.awt.Color;

public class JBColor extends Color {
  public JBColor(@NotNull Color regular, @NotNull Color dark) { super(regular.getRGB(), true); }

  /** The colour of label text. */
  @NotNull public static Color foreground() {
    Color color = UIManager.getColor("Label.foreground");
    return color != null ? color : Color.BLACK;
  }
}
