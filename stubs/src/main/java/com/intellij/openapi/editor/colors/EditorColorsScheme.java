// Host stand-in (stubs/): a colour scheme: the look of highlighted text.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;

public interface EditorColorsScheme {
  TextAttributes getAttributes(@NotNull TextAttributesKey key);
}
