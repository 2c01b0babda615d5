// Host stand-in (stubs/): the debugger's side of a session, which a plug-in implements.
package com.intellij.xdebugger;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import javax.swing.event.HyperlinkListener;

/**
 * Base of a plug-in's debugger side: stepping, resume and run-to-position are left to subclasses,
 * the evaluator comes from the session's current frame, and the process handler is made on first
 * request, with a processless handler when the subclass gives none.
 */
public abstract class XDebugProcess {
  private final XDebugSession mySession;
  private ProcessHandler myProcessHandler;

  protected XDebugProcess(@NotNull XDebugSession session) { mySession = session; }

  public final XDebugSession getSession() { return mySession; }

  /** The handler of the debugged process, made once: the process's own, else one without a process. */
  @NotNull
  public synchronized ProcessHandler getProcessHandler() {
    if (myProcessHandler == null) {
      myProcessHandler = doGetProcessHandler();
      if (myProcessHandler == null) myProcessHandler = new DefaultDebugProcessHandler();
    }
    return myProcessHandler;
  }

  @Nullable protected ProcessHandler doGetProcessHandler() { return null; }

  /** The console of the session. */
  @NotNull
  public ExecutionConsole createConsole() {
    return new ConsoleViewImpl(mySession.getProject(), GlobalSearchScope.allScope(mySession.getProject()), true, false);
  }

  @NotNull public abstract XDebuggerEditorsProvider getEditorsProvider();

  public XBreakpointHandler<?> @NotNull [] getBreakpointHandlers() { return XBreakpointHandler.EMPTY_ARRAY; }

  @Nullable public XSmartStepIntoHandler<?> getSmartStepIntoHandler() { return null; }

  @Nullable
  public XDebuggerEvaluator getEvaluator() {
    XStackFrame frame = mySession.getCurrentStackFrame();
    return frame != null ? frame.getEvaluator() : null;
  }

  /** False when the process sets its breakpoints itself once it is ready. */
  public boolean checkCanInitBreakpoints() { return true; }

  public void sessionInitialized() {}

  public void startPausing() {}

  public abstract void startStepOver(@Nullable XSuspendContext context);

  public abstract void startStepInto(@Nullable XSuspendContext context);

  public abstract void startStepOut(@Nullable XSuspendContext context);

  public abstract void resume(@Nullable XSuspendContext context);

  public abstract void runToPosition(@NotNull XSourcePosition position, @Nullable XSuspendContext context);

  public void stop() {}

  @NotNull
  public Promise<Object> stopAsync() {
    stop();
    return Promises.resolvedPromise();
  }

  public boolean isLibraryFrameFilterSupported() { return false; }

  /**
   * Fixed English text here, where the platform takes both state messages from its resource
   * bundle.
   */
  public String getCurrentStateMessage() { return mySession.isStopped() ? "Disconnected" : "Connected"; }

  @Nullable public HyperlinkListener getCurrentStateHyperlinkListener() { return null; }
}
