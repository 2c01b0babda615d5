// Host stand-in (stubs/): characters a font can show.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.awt.Font;

public final class FontUtil {
  private FontUtil() {}

  /** "→" when the font has it, else "->". */
  @NotNull public static String rightArrow(@NotNull Font font) { return font.canDisplay('\u2192') ? "\u2192" : "->"; }
}
