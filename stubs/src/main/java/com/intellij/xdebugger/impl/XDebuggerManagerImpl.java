// Host stand-in (stubs/): the project's debug sessions, started here from a function that makes the
// debug process for the new session (the part of startSession that needs no run configuration).
package com.intellij.xdebugger.impl;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class XDebuggerManagerImpl extends XDebuggerManager {
  private final Project myProject;
  private final XBreakpointManagerImpl myBreakpointManager = new XBreakpointManagerImpl(this);
  private final List<XDebugSessionImpl> mySessions = new CopyOnWriteArrayList<>();

  public XDebuggerManagerImpl(@NotNull Project project) { myProject = project; }

  @NotNull public Project getProject() { return myProject; }

  @NotNull @Override public XBreakpointManager getBreakpointManager() { return myBreakpointManager; }

  @NotNull public List<XDebugSessionImpl> getSessions() { return mySessions; }

  @Override public XDebugSession @NotNull [] getDebugSessions() { return mySessions.toArray(new XDebugSession[0]); }

  @Nullable @Override public XDebugSession getCurrentSession() { return mySessions.isEmpty() ? null : mySessions.get(mySessions.size() - 1); }

  @NotNull
  @Override
  public <T extends XDebugProcess> List<? extends T> getDebugProcesses(@NotNull Class<T> processClass) {
    List<T> result = new ArrayList<>();
    for (XDebugSessionImpl session : mySessions) {
      if (processClass.isInstance(session.getDebugProcess())) result.add(processClass.cast(session.getDebugProcess()));
    }
    return result;
  }

  /** Starts a session that prints what the user sees to out; starter makes its debug process. */
  @NotNull
  public XDebugSessionImpl startSession(@NotNull String name, @NotNull PrintStream out, @NotNull Function<XDebugSession, XDebugProcess> starter) {
    XDebugSessionImpl session = new XDebugSessionImpl(this, name, out);
    mySessions.add(session);
    session.init(starter.apply(session));
    return session;
  }

  void sessionStopped(@NotNull XDebugSessionImpl session) { mySessions.remove(session); }
}
