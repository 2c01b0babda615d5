// Host stand-in (stubs/): what the program looks like while it is suspended: its execution stacks.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XSuspendContext {
  @Nullable public XExecutionStack getActiveExecutionStack() { return null; }

  public XExecutionStack @NotNull [] getExecutionStacks() {
    XExecutionStack active = getActiveExecutionStack();
    return active != null ? new XExecutionStack[]{active} : new XExecutionStack[0];
  }
}
