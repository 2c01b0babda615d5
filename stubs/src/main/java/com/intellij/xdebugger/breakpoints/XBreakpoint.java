// Host stand-in (stubs/): a breakpoint the user set, with its type, properties, condition and log expression.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XBreakpoint<P extends XBreakpointProperties> {
  @NotNull XBreakpointType<?, P> getType();

  @Nullable P getProperties();

  boolean isEnabled();

  void setEnabled(boolean enabled);

  @Nullable XExpression getConditionExpression();

  void setConditionExpression(@Nullable XExpression condition);

  @Nullable XExpression getLogExpressionObject();

  void setLogExpressionObject(@Nullable XExpression expression);

  @Nullable XSourcePosition getSourcePosition();
}
