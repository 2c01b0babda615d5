// Host stand-in (stubs/): registers the breakpoints of one type with a debug process.
package com.intellij.xdebugger.breakpoints;

import org.jetbrains.annotations.NotNull;

public abstract class XBreakpointHandler<B extends XBreakpoint<?>> {
  public static final XBreakpointHandler<?>[] EMPTY_ARRAY = new XBreakpointHandler<?>[0];

  private final Class<? extends XBreakpointType<B, ?>> myBreakpointTypeClass;

  protected XBreakpointHandler(@NotNull Class<? extends XBreakpointType<B, ?>> breakpointTypeClass) {
    myBreakpointTypeClass = breakpointTypeClass;
  }

  @NotNull public final Class<? extends XBreakpointType<B, ?>> getBreakpointTypeClass() { return myBreakpointTypeClass; }

  public abstract void registerBreakpoint(@NotNull B breakpoint);

  /** temporary: the breakpoint is only switched off for a while, not deleted. */
  public abstract void unregisterBreakpoint(@NotNull B breakpoint, boolean temporary);
}
