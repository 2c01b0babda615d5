// Host stand-in (stubs/): names the text attributes of one kind of text in color schemes.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;

public final class TextAttributesKey {
  private final String myExternalName;

  private TextAttributesKey(@NotNull String externalName) { myExternalName = externalName; }

  @NotNull public static TextAttributesKey createTextAttributesKey(@NotNull String externalName) { return new TextAttributesKey(externalName); }

  @NotNull public String getExternalName() { return myExternalName; }

  @Override public String toString() { return myExternalName; }
}
