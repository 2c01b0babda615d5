// Host stand-in (stubs/): one run: what runs (the profile), how (executor and runner), in which
// project, and whom to tell when it has started.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExecutionEnvironment extends UserDataHolderBase {
  private final Executor myExecutor;
  private final ProgramRunner<?> myRunner;
  private final RunProfile myRunProfile;
  private final Project myProject;
  private ProgramRunner.Callback myCallback;

  public ExecutionEnvironment(@NotNull Executor executor, @NotNull ProgramRunner<?> runner, @NotNull RunProfile runProfile, @NotNull Project project) {
    myExecutor = executor;
    myRunner = runner;
    myRunProfile = runProfile;
    myProject = project;
  }

  @NotNull public Executor getExecutor() { return myExecutor; }

  @NotNull public ProgramRunner<?> getRunner() { return myRunner; }

  @NotNull public RunProfile getRunProfile() { return myRunProfile; }

  @NotNull public Project getProject() { return myProject; }

  /** The runner's settings for this configuration; the stand-in keeps none. */
  @Nullable public RunnerSettings getRunnerSettings() { return null; }

  /** The state that starts the profile in this environment. */
  @Nullable public RunProfileState getState() throws ExecutionException { return myRunProfile.getState(myExecutor, this); }

  @Nullable public ProgramRunner.Callback getCallback() { return myCallback; }

  public void setCallback(@Nullable ProgramRunner.Callback callback) { myCallback = callback; }
}
