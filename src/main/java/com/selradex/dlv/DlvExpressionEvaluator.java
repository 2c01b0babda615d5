/*
 * Turns an expression typed in a frame into a Delve request and reports the outcome through the
 * debugger callback. Text that starts with the call prefix is sent as a Delve call on the
 * goroutine, and its results are shown only if the thread stopped at the call's return. Any other
 * text is sent as an Eval in the frame and goroutine. Both paths wrap the result in a DlvXValue
 * bound to the same frame and goroutine.
 */
package com.selradex.dlv;

import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.selradex.dlv.protocol.DlvApi;
import com.selradex.dlv.protocol.DlvRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Evaluates Go expressions in a frame of a goroutine through Delve. "call f(x)" runs a function in the
 * goroutine (Delve evaluates no calls otherwise); its results make the value.
 */
public class DlvExpressionEvaluator extends XDebuggerEvaluator {
  /**
   * The trailing space keeps "call" alone or "caller" on the Eval path.
   */
  private static final String CALL = "call ";

  private final DlvDebugProcess myProcess;
  private final DlvApi.Location myLocation;
  private final int myFrameId;
  private final long myGoroutineId;

  /** location: the frame's position, named in error messages. */
  public DlvExpressionEvaluator(@NotNull DlvDebugProcess process, @Nullable DlvApi.Location location, int frameId, long goroutineId) {
    myProcess = process;
    myLocation = location;
    myFrameId = frameId;
    myGoroutineId = goroutineId;
  }

  @Override
  public void evaluate(@NotNull String expression, @NotNull XEvaluationCallback callback, @Nullable XSourcePosition expressionPosition) {
    // Trimming first lets leading spaces still select the call path, and the trimmed text becomes
    // the value's name.
    String text = expression.trim();
    DlvRequest.DlvLoadConfig config = new DlvRequest.DlvLoadConfig();
    if (text.startsWith(CALL)) {
      myProcess.send(DlvRequest.Command.call(text.substring(CALL.length()).trim(), myGoroutineId, config))
        .onSuccess(state -> {
          // Without callReturn set, the thread did not stop at the call's return, so no results
          // are shown.
          if (state.currentThread != null && state.currentThread.callReturn) {
            callback.evaluated(callResult(text, state));
          }
          else {
            callback.errorOccurred(message(new IllegalStateException("the call stopped before it returned")));
          }
        })
        .onError(t -> callback.errorOccurred(message(t)));
    }
    else {
      myProcess.send(new DlvRequest.Eval(text, myFrameId, myGoroutineId, config))
        .onSuccess(variable -> callback.evaluated(new DlvXValue(myProcess, text, variable, myFrameId, myGoroutineId)))
        .onError(t -> callback.errorOccurred(message(t)));
    }
  }

  /** A single result is the value itself; none or several become the children of a value without type. */
  @NotNull
  private DlvXValue callResult(@NotNull String expression, @NotNull DlvApi.DebuggerState state) {
    // Null returnValues count as zero results.
    DlvApi.Variable[] results = state.currentThread.returnValues != null ? state.currentThread.returnValues : new DlvApi.Variable[0];
    // With two results, a new Variable gets the expression as its name, both results as children
    // and len 2; a single result is reused unchanged.
    DlvApi.Variable value = results.length == 1 ? results[0] : new DlvApi.Variable();
    if (results.length != 1) {
      value.name = expression;
      value.value = "";
      value.children = results;
      value.len = results.length;
    }
    // The count marks the value as holding call results.
    return new DlvXValue(myProcess, expression, value, myFrameId, myGoroutineId, results.length);
  }

  @NotNull
  private String message(@Nullable Throwable t) {
    String message = t != null && t.getMessage() != null ? t.getMessage() : "cannot evaluate";
    // An error "undefined: x" in main.add becomes "undefined: x (in main.add)"; with no known
    // function the message stays unchanged.
    return myLocation != null && myLocation.function != null ? message + " (in " + myLocation.function.name + ")" : message;
  }
}
