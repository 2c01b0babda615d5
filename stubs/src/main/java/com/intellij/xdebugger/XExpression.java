// Host stand-in (stubs/): an expression typed by the user (condition, log expression, watch).
package com.intellij.xdebugger;

import org.jetbrains.annotations.NotNull;

public interface XExpression {
  @NotNull String getExpression();
}
