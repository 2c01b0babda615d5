package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.dlv.protocol.DlvRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Steps into one call of the current line: Delve steps in; a function other than the chosen one is
 * stepped out of again, and the next call tried, until the chosen function is entered or the program has
 * left the line. Only the final stop is shown.
 */
class DlvSmartStepInto {
  /** Steps after which the search gives up and shows where the program is. */
  private static final int MAX_STEPS = 50;

  private final DlvDebugProcess myProcess;
  private String myFunction;
  private String myStartFunction;
  private int myStartLine;
  private int mySteps;

  DlvSmartStepInto(@NotNull DlvDebugProcess process) {
    myProcess = process;
  }

  void stepInto(@NotNull String functionName) {
    myFunction = functionName;
    myProcess.complexCommandIsInProcess.set(true);
    myProcess.send(new DlvRequest.State()).onSuccess(state -> {
      myStartFunction = function(state);
      myStartLine = state.currentThread != null ? state.currentThread.line : -1;
      next("step");
    }).onError(t -> myProcess.complexCommandIsInProcess.set(false));
  }

  private void next(@NotNull String command) {
    myProcess.send(new DlvRequest.Command(command)).onSuccess(this::stopped).onError(t -> myProcess.complexCommandIsInProcess.set(false));
  }

  private void stopped(@NotNull DlvApi.DebuggerState state) {
    String function = function(state);
    boolean done = state.exited || state.currentThread == null || ++mySteps >= MAX_STEPS ||
                   state.currentThread.breakPoint != null || isChosen(function);
    if (!done && function != null && !function.equals(myStartFunction)) {
      next("stepOut");
    }
    else if (!done && state.currentThread.line == myStartLine) {
      next("step");
    }
    else {
      myProcess.complexCommandIsInProcess.set(false);
      myProcess.consumeDebuggerState(state);
    }
  }

  /** Delve's names: "main.add", "fmt.Println", "main.(*point).String". */
  private boolean isChosen(@Nullable String function) {
    return function != null && (function.equals(myFunction) || function.endsWith("." + myFunction));
  }

  @Nullable
  private static String function(@NotNull DlvApi.DebuggerState state) {
    return state.currentThread != null && state.currentThread.function != null ? state.currentThread.function.name : null;
  }
}
