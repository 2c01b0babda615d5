// Host stand-in (stubs/): the node of a watched (or evaluated) expression.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.frame.XValue;
import org.jetbrains.annotations.NotNull;

public class WatchNodeImpl extends XValueNodeImpl {
  private final XExpression myExpression;

  public WatchNodeImpl(@NotNull XExpression expression, @NotNull XValue value) {
    super(expression.getExpression(), value);
    myExpression = expression;
  }

  @NotNull public XExpression getExpression() { return myExpression; }
}
