// Host stand-in (stubs/): the code style settings of one language, kept in the IDE's settings under a tag.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

public abstract class CustomCodeStyleSettings {
  private final String myTagName;

  protected CustomCodeStyleSettings(@NotNull String tagName, @NotNull CodeStyleSettings container) { myTagName = tagName; }

  @NotNull public String getTagName() { return myTagName; }
}
