// Host stand-in (stubs/): the breakpoints of a project.
package com.intellij.xdebugger.breakpoints;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface XBreakpointManager {
  XBreakpoint<?> @NotNull [] getAllBreakpoints();

  @NotNull <B extends XBreakpoint<?>> Collection<? extends B> getBreakpoints(@NotNull Class<? extends XBreakpointType<B, ?>> typeClass);

  /** line is 0-based. */
  @NotNull <P extends XBreakpointProperties> XLineBreakpoint<P> addLineBreakpoint(@NotNull XLineBreakpointType<P> type,
                                                                                   @NotNull String fileUrl, int line,
                                                                                   @Nullable P properties);

  @NotNull <P extends XBreakpointProperties> XBreakpoint<P> addBreakpoint(@NotNull XBreakpointType<XBreakpoint<P>, P> type,
                                                                          @Nullable P properties);
}
