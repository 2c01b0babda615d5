package com.selradex.dlv.breakpoint;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.selradex.dlv.protocol.DlvApi;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/**
 * Stops on runtime errors: an unrecovered panic or a fatal runtime error. Delve sets the breakpoints itself;
 * the project keeps one breakpoint of this type (made on first need) through which the user can switch the
 * stops off.
 */
public class DlvErrorBreakpointType extends XBreakpointType<XBreakpoint<XBreakpointProperties>, XBreakpointProperties> {
  /** The names of the breakpoints Delve sets on its own for these errors. */
  private static final Set<String> DELVE_ERROR_BREAKPOINTS = Set.of("unrecovered-panic", "runtime-fatal-throw");

  public DlvErrorBreakpointType() {
    super("DlvErrorBreakpoint", "Go Runtime Errors");
  }

  public static boolean isErrorBreakpoint(@NotNull DlvApi.Breakpoint breakpoint) {
    return DELVE_ERROR_BREAKPOINTS.contains(breakpoint.name);
  }

  @Nullable
  public static XBreakpoint<XBreakpointProperties> findDefaultErrorBreakpoint(@NotNull Project project) {
    if (project.isDisposed()) return null;
    XBreakpointManager manager = XDebuggerManager.getInstance(project).getBreakpointManager();
    for (XBreakpoint<XBreakpointProperties> breakpoint : manager.getBreakpoints(DlvErrorBreakpointType.class)) {
      return breakpoint;
    }
    return manager.addBreakpoint(XDebuggerUtil.getInstance().findBreakpointType(DlvErrorBreakpointType.class), null);
  }
}
