package com.selradex.dlv;

import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Told of every breakpoint the program reaches, before the session decides whether to stop there.
 */
public interface DlvBreakpointReachedCallback {
  void breakpointReached(@NotNull XBreakpoint<? extends XBreakpointProperties> breakpoint,
                         @Nullable String evaluatedLogExpression,
                         @NotNull DlvSuspendContext context);
}
