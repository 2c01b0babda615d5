// Host stand-in (stubs/): the look of highlighted text: its colours.
package com.intellij.openapi.editor.markup;

import org.jetbrains.annotations.Nullable;

import java.awt.Color;

public class TextAttributes {
  private final Color myForegroundColor;
  private final Color myBackgroundColor;

  public TextAttributes(@Nullable Color foregroundColor, @Nullable Color backgroundColor) {
    myForegroundColor = foregroundColor;
    myBackgroundColor = backgroundColor;
  }

  @Nullable public Color getForegroundColor() { return myForegroundColor; }
  @Nullable public Color getBackgroundColor() { return myBackgroundColor; }
}
