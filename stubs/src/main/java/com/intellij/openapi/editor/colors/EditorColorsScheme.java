// Host stand-in (stubs/): a color scheme: attributes per key and the editor font.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;

import java.awt.Font;

public interface EditorColorsScheme {
  TextAttributes getAttributes(@NotNull TextAttributesKey key);

  @NotNull Font getFont(@NotNull EditorFontType fontType);
}
