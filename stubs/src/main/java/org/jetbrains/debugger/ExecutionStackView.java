// Host stand-in (stubs/): an execution stack that belongs to a Vm's suspend context.
package org.jetbrains.debugger;

import com.intellij.xdebugger.frame.XExecutionStack;
import org.jetbrains.annotations.NotNull;

public abstract class ExecutionStackView extends XExecutionStack {
  private final SuspendContext<?> mySuspendContext;

  protected ExecutionStackView(@NotNull SuspendContext<?> suspendContext, @NotNull String displayName) {
    super(displayName);
    mySuspendContext = suspendContext;
  }

  @NotNull public SuspendContext<?> getSuspendContext() { return mySuspendContext; }
}
