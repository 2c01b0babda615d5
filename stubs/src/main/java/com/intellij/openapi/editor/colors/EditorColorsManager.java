// Host stand-in (stubs/): the colour schemes; the stand-in has one, a light scheme with a 12pt
// monospaced font.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;

public class EditorColorsManager {
  private static final EditorColorsManager INSTANCE = new EditorColorsManager();
  private static final Map<TextAttributesKey, TextAttributes> ATTRIBUTES =
    Map.of(EditorColors.SEARCH_RESULT_ATTRIBUTES, new TextAttributes(null, new Color(0xCCCCFF)));
  private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 12);

  private final EditorColorsScheme myScheme = new EditorColorsScheme() {
    @Override public TextAttributes getAttributes(@NotNull TextAttributesKey key) { return ATTRIBUTES.get(key); }
    @NotNull @Override public Font getFont(@NotNull EditorFontType type) { return FONT; }
  };

  @NotNull public static EditorColorsManager getInstance() { return INSTANCE; }

  @NotNull public EditorColorsScheme getGlobalScheme() { return myScheme; }
}
