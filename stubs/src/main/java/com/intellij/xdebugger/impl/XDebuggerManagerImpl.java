// Host stand-in (stubs/): the project's debug sessions and breakpoints. A session prints what the user sees
// to System.out, where the consoles print.
package com.intellij.xdebugger.impl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.notification.NotificationGroup;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the project's sessions in a list in start order and one breakpoint manager that forwards
 * new breakpoints to them. startSession registers a session before its process starts and drops it
 * again if start fails.
 */
public class XDebuggerManagerImpl extends XDebuggerManager {
  public static final NotificationGroup NOTIFICATION_GROUP = NotificationGroup.balloonGroup("Debugger messages");
  private final Project myProject;
  private final XBreakpointManagerImpl myBreakpointManager = new XBreakpointManagerImpl(this);
  private final List<XDebugSessionImpl> mySessions = new CopyOnWriteArrayList<>();

  public XDebuggerManagerImpl(@NotNull Project project) { myProject = project; }

  @NotNull public Project getProject() { return myProject; }

  @NotNull @Override public XBreakpointManager getBreakpointManager() { return myBreakpointManager; }

  @NotNull public List<XDebugSessionImpl> getSessions() { return mySessions; }

  /**
   * The current session here is always the most recently started one still running. The IDE tracks
   * the session the user has made active instead.
   */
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

  @NotNull
  @Override
  public XDebugSessionImpl startSession(@NotNull ExecutionEnvironment environment, @NotNull XDebugProcessStarter starter) throws ExecutionException {
    XDebugSessionImpl session = new XDebugSessionImpl(this, environment, System.out);
    mySessions.add(session);
    try {
      session.init(starter.start(session));
    }
    catch (ExecutionException | RuntimeException e) {
      mySessions.remove(session);
      throw e;
    }
    return session;
  }

  void sessionStopped(@NotNull XDebugSessionImpl session) { mySessions.remove(session); }
}
