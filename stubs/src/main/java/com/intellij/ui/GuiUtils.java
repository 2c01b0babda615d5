// Host stand-in (stubs/): Swing helpers.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;

public class GuiUtils {
  /** "rrggbb", as HTML colours are written without the '#'. */
  @NotNull public static String colorToHex(@NotNull Color color) {
    return String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
  }
}
