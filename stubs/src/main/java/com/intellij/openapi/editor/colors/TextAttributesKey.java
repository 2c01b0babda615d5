// Host stand-in (stubs/): the name of a kind of highlighted text, whose look a colour scheme gives.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;

public final class TextAttributesKey {
  private final String myExternalName;

  private TextAttributesKey(@NotNull String externalName) { myExternalName = externalName; }

  @NotNull public static TextAttributesKey createTextAttributesKey(@NotNull String externalName) { return new TextAttributesKey(externalName); }

  @Override public String toString() { return myExternalName; }
}
