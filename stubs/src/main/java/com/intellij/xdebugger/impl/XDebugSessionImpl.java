// Host stand-in (stubs/): a debug session driven by its debug process. It registers breakpoints, keeps the
// suspend context and prints what the user would see: stops, breakpoint marks, log messages, errors; on
// request the frames, the variables and evaluated expressions. The end of the debugged process ends it.
package com.intellij.xdebugger.impl;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl;
import com.intellij.xdebugger.impl.ui.tree.nodes.WatchNodeImpl;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueContainerNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class XDebugSessionImpl implements XDebugSession {
  private final XDebuggerManagerImpl myManager;
  private final ExecutionEnvironment myEnvironment;
  private final String myName;
  private final PrintStream myOut;
  private final Set<XBreakpoint<?>> myRegistered = ConcurrentHashMap.newKeySet();
  private final List<XDebugSessionListener> myListeners = new CopyOnWriteArrayList<>();
  private XDebugProcess myDebugProcess;
  private ConsoleView myConsole;
  private volatile XSuspendContext mySuspendContext;
  private volatile XStackFrame myCurrentFrame;
  private volatile boolean myPaused;
  private volatile boolean myStopped;
  private volatile boolean myBreakpointsInitialized;

  XDebugSessionImpl(@NotNull XDebuggerManagerImpl manager, @NotNull ExecutionEnvironment environment, @NotNull PrintStream out) {
    myManager = manager;
    myEnvironment = environment;
    myName = environment.getRunProfile().getName();
    myOut = out;
  }

  void init(@NotNull XDebugProcess process) {
    myDebugProcess = process;
    myConsole = (ConsoleView)process.createConsole();
    process.getProcessHandler().addProcessListener(new ProcessListener() {
      @Override public void processTerminated(@NotNull ProcessEvent event) { stop(); }
    });
    if (process.checkCanInitBreakpoints()) initBreakpoints();
    process.sessionInitialized();
  }

  @NotNull @Override public Project getProject() { return myManager.getProject(); }
  @NotNull @Override public XDebugProcess getDebugProcess() { return myDebugProcess; }
  @NotNull public ExecutionEnvironment getExecutionEnvironment() { return myEnvironment; }
  @NotNull @Override public RunProfile getRunProfile() { return myEnvironment.getRunProfile(); }
  @NotNull @Override public ConsoleView getConsoleView() { return myConsole; }

  @NotNull
  @Override
  public RunContentDescriptor getRunContentDescriptor() { return new RunContentDescriptor(myConsole, myDebugProcess.getProcessHandler(), null, myName); }
  @Override public boolean isPaused() { return myPaused; }
  @Override public boolean isStopped() { return myStopped; }
  @Nullable @Override public XSuspendContext getSuspendContext() { return mySuspendContext; }
  @Nullable @Override public XStackFrame getCurrentStackFrame() { return myCurrentFrame; }
  /**
   * The flag is dropped in this stub, unlike the IntelliJ Platform, where the session keeps it to
   * enable or disable its Pause action.
   */
  @Override public void setPauseActionSupported(boolean isSupported) {}
  @Override public void addSessionListener(@NotNull XDebugSessionListener listener) { myListeners.add(listener); }

  @Override
  public void initBreakpoints() {
    myBreakpointsInitialized = true;
    for (XBreakpoint<?> breakpoint : myManager.getBreakpointManager().getAllBreakpoints()) {
      if (breakpoint.isEnabled()) register(breakpoint);
    }
  }

  public void breakpointAdded(@NotNull XBreakpoint<?> breakpoint) {
    if (myBreakpointsInitialized && !myStopped && breakpoint.isEnabled()) register(breakpoint);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void register(XBreakpoint<?> breakpoint) {
    XBreakpointHandler handler = findHandler(breakpoint);
    if (handler != null && myRegistered.add(breakpoint)) handler.registerBreakpoint(breakpoint);
  }

  @Nullable
  private XBreakpointHandler<?> findHandler(XBreakpoint<?> breakpoint) {
    for (XBreakpointHandler<?> handler : myDebugProcess.getBreakpointHandlers()) {
      if (handler.getBreakpointTypeClass().isInstance(breakpoint.getType())) return handler;
    }
    return null;
  }

  @Override
  public void positionReached(@NotNull XSuspendContext suspendContext) { paused(suspendContext); }

  /**
   * This stub always prints the log text and the breakpoint line, pauses and returns true; the
   * platform's session returns false without suspending when the breakpoint's suspend policy is
   * none.
   */
  @Override
  public boolean breakpointReached(@NotNull XBreakpoint<?> breakpoint, @Nullable String evaluatedLogExpression,
                                   @NotNull XSuspendContext suspendContext) {
    if (evaluatedLogExpression != null) print(evaluatedLogExpression);
    print("Breakpoint reached: " + breakpoint);
    paused(suspendContext);
    return true;
  }

  private void paused(@NotNull XSuspendContext suspendContext) {
    XExecutionStack stack = suspendContext.getActiveExecutionStack();
    mySuspendContext = suspendContext;
    myCurrentFrame = stack != null ? stack.getTopFrame() : null;
    myPaused = true;
    print("Paused" + (stack != null ? " in " + stack.getDisplayName() : "") + (myCurrentFrame != null ? " at " + text(myCurrentFrame) : ""));
    myListeners.forEach(XDebugSessionListener::sessionPaused);
  }

  @Nullable
  private XSuspendContext resumed() {
    XSuspendContext context = mySuspendContext;
    mySuspendContext = null;
    myCurrentFrame = null;
    myPaused = false;
    return context;
  }

  @Override public void resume() { myDebugProcess.resume(resumed()); }

  /**
   * This stub neither detaches nor destroys the process handler and calls stopAsync at once, while
   * the platform's session detaches or destroys the handler and finishes the session once the
   * process ends.
   */
  @Override
  public void stop() {
    synchronized (this) {
      if (myStopped) return;
      myStopped = true;
    }
    resumed();
    myDebugProcess.stopAsync();
    print("Disconnected");
    myManager.sessionStopped(this);
    myListeners.forEach(XDebugSessionListener::sessionStopped);
  }

  /**
   * Only prints a line here; the platform's session instead updates the breakpoint's icon and
   * error message shown in the editor.
   */
  @Override
  public void updateBreakpointPresentation(@NotNull XLineBreakpoint<?> breakpoint, @Nullable Icon icon, @Nullable String errorMessage) {
    print("Breakpoint " + breakpoint + (errorMessage != null ? " is invalid: " + errorMessage : " is set"));
  }

  @Override public void reportError(@NotNull String message) { print("Error: " + message); }

  /**
   * Empty in this stub; the platform's session rebuilds its frames and variables views.
   */
  @Override public void rebuildViews() {}

  private void print(@NotNull String line) {
    synchronized (myOut) {
      myOut.println(line);
    }
  }

  @NotNull
  private static String text(@NotNull XStackFrame frame) {
    StringBuilder text = new StringBuilder();
    frame.customizePresentation(text);
    return text.toString();
  }

  /** The frames view: the frames of the active stack, the top one first. */
  @NotNull
  public List<String> getFrames() {
    XSuspendContext context = mySuspendContext;
    XExecutionStack stack = context != null ? context.getActiveExecutionStack() : null;
    List<String> result = new ArrayList<>();
    if (stack == null) return result;
    XStackFrame top = stack.getTopFrame();
    if (top != null) result.add(text(top));
    CompletableFuture<String> done = new CompletableFuture<>();
    stack.computeStackFrames(top != null ? 1 : 0, new XExecutionStack.XStackFrameContainer() {
      @Override
      public void addStackFrames(@NotNull List<? extends XStackFrame> frames, boolean last) {
        synchronized (result) {
          frames.forEach(frame -> result.add(text(frame)));
        }
        if (last) done.complete(null);
      }

      @Override
      public void errorOccurred(@NotNull String errorMessage) { done.complete(errorMessage); }
    });
    String error = XValueContainerNode.await(done);
    if (error != null) result.add("<" + error + ">");
    return result;
  }

  public void printFrames() { getFrames().forEach(frame -> print("  " + frame)); }

  /** The variables view: the current frame's variables, expanded depth levels deep. */
  public void printVariables(int depth) {
    XStackFrame frame = myCurrentFrame;
    if (frame == null) return;
    new XValueContainerNode<>(frame).printChildren(myOut, "  ", depth);
  }

  /** Evaluates an expression in the current frame, as the Evaluate dialog does; null on an error, which is printed. */
  @Nullable
  public WatchNodeImpl evaluate(@NotNull String expression) {
    XDebuggerEvaluator evaluator = myDebugProcess.getEvaluator();
    if (evaluator == null) {
      print("Error: cannot evaluate '" + expression + "': no frame selected");
      return null;
    }
    CompletableFuture<Object> done = new CompletableFuture<>();
    evaluator.evaluate(expression, new XDebuggerEvaluator.XEvaluationCallback() {
      @Override public void evaluated(@NotNull XValue result) { done.complete(result); }
      @Override public void errorOccurred(@NotNull String errorMessage) { done.complete(errorMessage); }
    }, myCurrentFrame.getSourcePosition());
    Object result = XValueContainerNode.await(done);
    if (result instanceof XValue) return new WatchNodeImpl(new XExpressionImpl(expression), (XValue)result);
    print("Error: cannot evaluate '" + expression + "': " + result);
    return null;
  }

  public void printEvaluation(@NotNull String expression, int depth) {
    WatchNodeImpl node = evaluate(expression);
    if (node != null) node.print(myOut, "", depth);
  }
}
