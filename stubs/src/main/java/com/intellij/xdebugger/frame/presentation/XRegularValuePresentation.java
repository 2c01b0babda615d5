// Host stand-in (stubs/): a value drawn as plain text, with an optional type.
package com.intellij.xdebugger.frame.presentation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XRegularValuePresentation extends XValuePresentation {
  private final String myValue;
  private final String myType;

  public XRegularValuePresentation(@NotNull String value, @Nullable String type) {
    myValue = value;
    myType = type;
  }

  @Nullable @Override public String getType() { return myType; }

  @Override public void renderValue(@NotNull XValueTextRenderer renderer) { renderer.renderValue(myValue); }
}
