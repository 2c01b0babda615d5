// Host stand-in (stubs/): how a value is drawn: its type and its value text in parts.
package com.intellij.xdebugger.frame.presentation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XValuePresentation {
  @Nullable public String getType() { return null; }

  @NotNull public String getSeparator() { return " = "; }

  public abstract void renderValue(@NotNull XValueTextRenderer renderer);

  public interface XValueTextRenderer {
    void renderValue(@NotNull String value);

    void renderStringValue(@NotNull String value);

    void renderNumericValue(@NotNull String value);

    void renderKeywordValue(@NotNull String value);

    void renderSpecialSymbol(@NotNull String symbol);

    void renderComment(@NotNull String comment);

    void renderError(@NotNull String error);
  }
}
