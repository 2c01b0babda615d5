// Host stand-in (stubs/): a debug session: the user's side of a debug process.
package com.intellij.xdebugger;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface XDebugSession {
  @NotNull Project getProject();

  @NotNull XDebugProcess getDebugProcess();

  /** What is debugged; null for a session started without a run configuration. */
  @Nullable RunProfile getRunProfile();

  @NotNull ConsoleView getConsoleView();

  /** The run's content: the session's console and process handler. */
  @NotNull RunContentDescriptor getRunContentDescriptor();

  boolean isPaused();

  boolean isStopped();

  @Nullable XSuspendContext getSuspendContext();

  @Nullable XStackFrame getCurrentStackFrame();

  /** Registers the enabled breakpoints with the process's handlers. */
  void initBreakpoints();

  void setPauseActionSupported(boolean isSupported);

  /** The process stopped at a position without a breakpoint. */
  void positionReached(@NotNull XSuspendContext suspendContext);

  /** The process stopped at a breakpoint; false means the session does not suspend there. */
  boolean breakpointReached(@NotNull XBreakpoint<?> breakpoint, @Nullable String evaluatedLogExpression,
                            @NotNull XSuspendContext suspendContext);

  void updateBreakpointPresentation(@NotNull XLineBreakpoint<?> breakpoint, @Nullable Icon icon, @Nullable String errorMessage);

  void reportError(@NotNull String message);

  /** Recomputes what the views show, e.g. after a change of the data view settings. */
  void rebuildViews();

  void resume();

  void stop();

  void addSessionListener(@NotNull XDebugSessionListener listener);
}
