// Host stand-in (stubs/): the host's runner for the Run executor: runs any profile's state.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.ui.RunContentDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class DefaultRunProgramRunner extends AsyncProgramRunner<RunnerSettings> {
  @NotNull @Override public String getRunnerId() { return "defaultRunRunner"; }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) { return DefaultRunExecutor.EXECUTOR_ID.equals(executorId); }

  /** Executes the state at once; the descriptor is null if there is nothing to show. */
  @NotNull
  @Override
  protected Promise<RunContentDescriptor> execute(@NotNull ExecutionEnvironment environment, @NotNull RunProfileState state) throws ExecutionException {
    ExecutionResult result = state.execute(environment.getExecutor(), this);
    // the stand-in shows no run tab, so the content has no component
    return Promises.resolvedPromise(result == null ? null
      : new RunContentDescriptor(result.getExecutionConsole(), result.getProcessHandler(), null, environment.getRunProfile().getName()));
  }
}
