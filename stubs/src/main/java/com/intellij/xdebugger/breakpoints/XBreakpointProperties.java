// Host stand-in (stubs/): the settings a breakpoint type keeps for each of its breakpoints.
package com.intellij.xdebugger.breakpoints;

import org.jetbrains.annotations.Nullable;

public abstract class XBreakpointProperties<T> {
  @Nullable public abstract T getState();

  public abstract void loadState(T state);
}
