// Host stand-in (stubs/): a colour scheme: fonts and the look of highlighted text.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;

import java.awt.Font;

public interface EditorColorsScheme {
  TextAttributes getAttributes(@NotNull TextAttributesKey key);

  @NotNull Font getFont(@NotNull EditorFontType type);
}
