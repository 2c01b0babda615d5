// Host stand-in (stubs/): the colour schemes; the stand-in has one, which has attributes for search
// results.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

public class EditorColorsManager {
  private static final EditorColorsManager INSTANCE = new EditorColorsManager();
  /**
   * Only the search-result key has attributes here, and they hold no colours, where IntelliJ's
   * global scheme gives real colours for its keys.
   */
  private static final Map<TextAttributesKey, TextAttributes> ATTRIBUTES =
    Map.of(EditorColors.SEARCH_RESULT_ATTRIBUTES, new TextAttributes());

  private final EditorColorsScheme myScheme = new EditorColorsScheme() {
    @Override public TextAttributes getAttributes(@NotNull TextAttributesKey key) { return ATTRIBUTES.get(key); }
  };

  @NotNull public static EditorColorsManager getInstance() { return INSTANCE; }

  @NotNull public EditorColorsScheme getGlobalScheme() { return myScheme; }
}
