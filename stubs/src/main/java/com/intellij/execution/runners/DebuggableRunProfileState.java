// Host stand-in (stubs/): a run state that can start for a debugger listening on a port.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfileState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public interface DebuggableRunProfileState extends RunProfileState {
  /** Starts the run for the debugger on the port; the result arrives once it has started. */
  @NotNull Promise<ExecutionResult> execute(int debugPort) throws ExecutionException;
}
