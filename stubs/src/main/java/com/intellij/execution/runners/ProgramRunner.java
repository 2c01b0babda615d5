// Host stand-in (stubs/): runs run profiles with the executors it can serve. Runners come from the
// programRunner extensions of plugin.xml; the stand-in's own default runner serves Run.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProgramRunner<Settings extends RunnerSettings> {
  /** Told when the run has started (its process is running) or could not start. */
  interface Callback {
    void processStarted(@Nullable RunContentDescriptor descriptor);

    default void processNotStarted(@Nullable Throwable error) {}
  }

  @NotNull String getRunnerId();

  boolean canRun(@NotNull String executorId, @NotNull RunProfile profile);

  /** Starts the environment's profile; the environment's callback hears when it has started. */
  void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException;

  /** The first registered runner that can run the profile with the executor, else the default runner if it can. */
  @Nullable
  @SuppressWarnings("unchecked")
  static ProgramRunner<RunnerSettings> getRunner(@NotNull String executorId, @NotNull RunProfile profile) {
    for (PluginManagerCore.ExtensionBean bean : PluginManagerCore.getBeans("com.intellij.programRunner")) {
      ProgramRunner<RunnerSettings> runner = (ProgramRunner<RunnerSettings>)bean.getInstance();
      if (runner.canRun(executorId, profile)) return runner;
    }
    ProgramRunner<RunnerSettings> runner = new DefaultRunProgramRunner();
    return runner.canRun(executorId, profile) ? runner : null;
  }
}
