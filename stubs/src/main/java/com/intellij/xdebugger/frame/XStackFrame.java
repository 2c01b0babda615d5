// Host stand-in (stubs/): a frame of an execution stack: its position, variables and evaluator.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XStackFrame extends XValueContainer {
  @Nullable public XDebuggerEvaluator getEvaluator() { return null; }

  @Nullable public XSourcePosition getSourcePosition() { return null; }

  /** Appends the text the frames view shows for this frame. */
  public void customizePresentation(@NotNull StringBuilder text) {
    XSourcePosition position = getSourcePosition();
    text.append(position != null ? position.getFile().getName() + ":" + (position.getLine() + 1) : "<frame not available>");
  }
}
