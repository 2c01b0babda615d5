// Host stand-in (stubs/): a runner that starts the run at once: doExecute runs the state and gives
// the run's content.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GenericProgramRunner<Settings extends RunnerSettings> extends BaseProgramRunner<Settings> {
  @Override
  public void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getState();
    if (state == null) return;
    RunContentDescriptor descriptor;
    try {
      descriptor = doExecute(state, environment);
    }
    catch (ExecutionException | RuntimeException e) {
      showError(environment, e);
      throw e;
    }
    showRunContent(environment, descriptor);
  }

  /** Executes the state; null if there is nothing to show. */
  @Nullable
  protected RunContentDescriptor doExecute(@NotNull RunProfileState state, @NotNull ExecutionEnvironment environment) throws ExecutionException {
    ExecutionResult result = state.execute(environment.getExecutor(), this);
    if (result == null) return null;
    // the stand-in shows no run tab, so the content has no component
    return new RunContentDescriptor(result.getExecutionConsole(), result.getProcessHandler(), null, environment.getRunProfile().getName());
  }
}
