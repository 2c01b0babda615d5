// Host stand-in (stubs/): an expression from its text.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.xdebugger.XExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps just the text. The IDE's expressions also carry a language and an evaluation mode, which
 * are absent here.
 */
public class XExpressionImpl implements XExpression {
  private final String myExpression;

  public XExpressionImpl(@NotNull String expression) { myExpression = expression; }

  @Nullable public static XExpressionImpl fromText(@Nullable String text) { return text != null ? new XExpressionImpl(text) : null; }

  @NotNull @Override public String getExpression() { return myExpression; }

  @Override public String toString() { return myExpression; }
}
