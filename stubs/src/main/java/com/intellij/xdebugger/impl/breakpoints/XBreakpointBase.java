// Host stand-in (stubs/): a breakpoint kept by the breakpoint manager.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores the type, properties, enabled flag and the condition and log expressions in volatile
 * fields. Setting them notifies no listener.
 */
public class XBreakpointBase<P extends XBreakpointProperties> implements XBreakpoint<P> {
  private final XBreakpointType<?, P> myType;
  private final P myProperties;
  private volatile boolean myEnabled = true;
  private volatile XExpression myCondition;
  private volatile XExpression myLogExpression;

  public XBreakpointBase(@NotNull XBreakpointType<?, P> type, @Nullable P properties) {
    myType = type;
    myProperties = properties;
  }

  @NotNull @Override public XBreakpointType<?, P> getType() { return myType; }
  @Nullable @Override public P getProperties() { return myProperties; }
  @Override public boolean isEnabled() { return myEnabled; }
  @Override public void setEnabled(boolean enabled) { myEnabled = enabled; }
  @Nullable @Override public XExpression getConditionExpression() { return myCondition; }
  @Override public void setConditionExpression(@Nullable XExpression condition) { myCondition = condition; }
  @Nullable @Override public XExpression getLogExpressionObject() { return myLogExpression; }
  @Override public void setLogExpressionObject(@Nullable XExpression expression) { myLogExpression = expression; }
  /**
   * Always null here. In the IDE the breakpoint asks its type for the position.
   */
  @Nullable @Override public XSourcePosition getSourcePosition() { return null; }
  @Override public String toString() { return myType.getTitle(); }
}
