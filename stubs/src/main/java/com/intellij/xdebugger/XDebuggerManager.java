// Host stand-in (stubs/): the project's debug sessions and breakpoints.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.impl.XDebuggerManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class XDebuggerManager {
  public static XDebuggerManager getInstance(@NotNull Project project) { return project.getService(XDebuggerManagerImpl.class); }

  @NotNull public abstract XBreakpointManager getBreakpointManager();

  @Nullable public abstract XDebugSession getCurrentSession();

  /** Starts a session of the environment's run; the starter makes its debug process. */
  @NotNull
  public abstract XDebugSession startSession(@NotNull ExecutionEnvironment environment, @NotNull XDebugProcessStarter starter)
    throws ExecutionException;

  @NotNull public abstract <T extends XDebugProcess> List<? extends T> getDebugProcesses(@NotNull Class<T> processClass);
}
