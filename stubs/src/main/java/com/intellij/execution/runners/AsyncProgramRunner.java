// Host stand-in (stubs/): a runner whose run starts later: execute(environment, state) promises
// the run's content.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public abstract class AsyncProgramRunner<Settings extends RunnerSettings> extends BaseProgramRunner<Settings> {
  @NotNull
  protected abstract Promise<RunContentDescriptor> execute(@NotNull ExecutionEnvironment environment, @NotNull RunProfileState state) throws ExecutionException;

  @Override
  public void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getState();
    if (state == null) return;
    Promise<RunContentDescriptor> promise;
    try {
      // Called at once on the caller's thread, whereas the platform hands this call to its
      // execution manager to start the run.
      promise = execute(environment, state);
    }
    catch (ExecutionException | RuntimeException e) {
      showError(environment, e);
      throw e;
    }
    promise.onSuccess(descriptor -> showRunContent(environment, descriptor)).onError(error -> showError(environment, error));
  }
}
