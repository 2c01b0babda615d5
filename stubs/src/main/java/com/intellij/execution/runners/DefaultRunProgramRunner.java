// Host stand-in (stubs/): the host's runner for the Run executor: runs any profile's state.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import org.jetbrains.annotations.NotNull;

public class DefaultRunProgramRunner extends GenericProgramRunner<RunnerSettings> {
  @NotNull @Override public String getRunnerId() { return "defaultRunRunner"; }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) { return DefaultRunExecutor.EXECUTOR_ID.equals(executorId); }
}
