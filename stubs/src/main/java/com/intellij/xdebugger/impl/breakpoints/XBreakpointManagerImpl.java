// Host stand-in (stubs/): the project's breakpoints; added ones reach the running sessions.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.impl.XDebugSessionImpl;
import com.intellij.xdebugger.impl.XDebuggerManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps breakpoints in memory only. Each added breakpoint is handed straight to every running
 * session rather than going through breakpoint listeners.
 */
public class XBreakpointManagerImpl implements XBreakpointManager {
  private final XDebuggerManagerImpl myDebuggerManager;
  private final List<XBreakpoint<?>> myBreakpoints = new CopyOnWriteArrayList<>();

  public XBreakpointManagerImpl(@NotNull XDebuggerManagerImpl debuggerManager) { myDebuggerManager = debuggerManager; }

  @Override public XBreakpoint<?> @NotNull [] getAllBreakpoints() { return myBreakpoints.toArray(new XBreakpoint<?>[0]); }

  @SuppressWarnings("unchecked")
  @NotNull
  @Override
  public <B extends XBreakpoint<?>> Collection<? extends B> getBreakpoints(@NotNull Class<? extends XBreakpointType<B, ?>> typeClass) {
    List<B> result = new ArrayList<>();
    for (XBreakpoint<?> breakpoint : myBreakpoints) {
      // Matches by the breakpoint type's class, so a subclass of typeClass also counts.
      if (typeClass.isInstance(breakpoint.getType())) result.add((B)breakpoint);
    }
    return result;
  }

  @NotNull
  @Override
  public <P extends XBreakpointProperties> XLineBreakpoint<P> addLineBreakpoint(@NotNull XLineBreakpointType<P> type, @NotNull String fileUrl,
                                                                                int line, @Nullable P properties) {
    return add(new XLineBreakpointImpl<>(type, fileUrl, line, properties));
  }

  @NotNull
  @Override
  public <P extends XBreakpointProperties> XBreakpoint<P> addBreakpoint(@NotNull XBreakpointType<XBreakpoint<P>, P> type, @Nullable P properties) {
    return add(new XBreakpointBase<>(type, properties));
  }

  private <B extends XBreakpoint<?>> B add(B breakpoint) {
    myBreakpoints.add(breakpoint);
    for (XDebugSessionImpl session : myDebuggerManager.getSessions()) session.breakpointAdded(breakpoint);
    return breakpoint;
  }
}
