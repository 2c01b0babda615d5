/*
 * Collects the settings for one process through chained with... calls on an instance from
 * in(project, module); createCommandLine turns them into a GeneralCommandLine and
 * executeWithOutput runs it. Parameters and user environment entries accumulate across calls,
 * while every other setter replaces its value. The module's SDK is looked up each time a command
 * line is built and supplies the default executable and GOROOT. executeWithOutput blocks the
 * calling thread until the process ends, echoes its output to standard output, and reports
 * success, failure or a start-up error to a callback instead of throwing.
 */
package com.selradex.util;

import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Builds and runs a command of the Go toolchain (the SDK's go, or another executable) for a
 * module: parameters, working directory, environment with the SDK's GOROOT.
 */
public class GoExecutor {
  @NotNull private final Project myProject;
  @Nullable private final Module myModule;
  /**
   * Null means the SDK's go executable is used.
   */
  @Nullable private String myExePath;
  @Nullable private String myWorkDirectory;
  /**
   * Grows with each withParameters or withParameterString call; no method removes entries.
   */
  @NotNull private final List<String> myParameters = new ArrayList<>();
  /**
   * Put after GOROOT in createCommandLine, so a user GOROOT entry replaces the SDK's.
   */
  @NotNull private final Map<String, String> myEnvironment = new HashMap<>();
  /**
   * True adds the parent environment as a console would see it; false starts the process with only
   * GOROOT and myEnvironment.
   */
  private boolean myPassParentEnvironment = true;
  private boolean myShowGoEnvVariables = true;
  /**
   * Runs last in createCommandLine, so it sees and can change everything set before.
   */
  @Nullable private Consumer<GeneralCommandLine> myCommandLinePatcher;

  private GoExecutor(@NotNull Project project, @Nullable Module module) {
    myProject = project;
    myModule = module;
  }

  @NotNull
  public static GoExecutor in(@NotNull Project project, @Nullable Module module) {
    return new GoExecutor(project, module);
  }

  @NotNull
  public GoExecutor withExePath(@Nullable String exePath) {
    myExePath = exePath;
    return this;
  }

  @NotNull
  public GoExecutor withWorkDirectory(@Nullable String workDirectory) {
    myWorkDirectory = workDirectory;
    return this;
  }

  @NotNull
  public GoExecutor withUserDefinedEnvironment(@Nullable Map<String, String> environment) {
    // A null map adds nothing; keys from later calls overwrite earlier ones.
    if (environment != null) myEnvironment.putAll(environment);
    return this;
  }

  @NotNull
  public GoExecutor withPassParentEnvironment(boolean passParentEnvironment) {
    myPassParentEnvironment = passParentEnvironment;
    return this;
  }

  @NotNull
  public GoExecutor withParameters(@NotNull String... parameters) {
    myParameters.addAll(List.of(parameters));
    return this;
  }

  /**
   * Adds the parameters of a command-line string: split at blanks, quotes group.
   */
  @NotNull
  public GoExecutor withParameterString(@NotNull String parameterString) {
    ParametersList parameters = new ParametersList();
    // e.g. test -run "A B" gives three parameters: test, -run and A B, appended after any earlier
    // ones.
    parameters.addParametersString(parameterString);
    myParameters.addAll(parameters.getList());
    return this;
  }

  @NotNull
  public GoExecutor withCommandLinePatcher(@Nullable Consumer<GeneralCommandLine> patcher) {
    myCommandLinePatcher = patcher;
    return this;
  }

  @NotNull
  public GoExecutor showGoEnvVariables(boolean show) {
    myShowGoEnvVariables = show;
    return this;
  }

  public boolean isShowGoEnvVariables() {
    return myShowGoEnvVariables;
  }

  /**
   * The command line: the executable (the SDK's go unless set), the parameters, the working
   * directory and the environment with GOROOT of the SDK; then the patcher.
   */
  @NotNull
  public GeneralCommandLine createCommandLine() throws ExecutionException {
    // Resolved on each call, so an SDK change shows up in the next command line.
    GoSdk sdk = GoSdkService.getInstance(myProject).getSdk(myModule);
    // An explicit path wins; when there is none and the SDK has no executable path, the exception
    // below is thrown.
    String exePath = myExePath != null ? myExePath : sdk.getGoExecutablePath();
    if (exePath == null) throw new ExecutionException("Cannot find the Go executable: no Go SDK is configured");
    GeneralCommandLine commandLine = new GeneralCommandLine(exePath).withParameters(myParameters);
    if (myWorkDirectory != null) commandLine.withWorkDirectory(myWorkDirectory);
    Map<String, String> environment = new HashMap<>();
    // GOROOT comes from the SDK only when the SDK is valid.
    if (sdk.isValid()) environment.put("GOROOT", sdk.getHomePath());
    environment.putAll(myEnvironment);
    commandLine.withEnvironment(environment);
    commandLine.withParentEnvironmentType(myPassParentEnvironment ? GeneralCommandLine.ParentEnvironmentType.CONSOLE
                                                                  : GeneralCommandLine.ParentEnvironmentType.NONE);
    if (myCommandLinePatcher != null) myCommandLinePatcher.accept(commandLine);
    return commandLine;
  }

  /**
   * Runs the command to its end, printing its output, and gives the callback how it ended.
   */
  public void executeWithOutput(@NotNull Consumer<ExecutionResult> callback) {
    try {
      GeneralCommandLine commandLine = createCommandLine();
      // Building the handler starts the process and throws ExecutionException when it cannot
      // start, which lands in the ERROR branch below.
      OSProcessHandler handler = new OSProcessHandler(commandLine);
      StringBuilder output = new StringBuilder();
      // Added before startNotify so no early output is missed; every output type, standard output
      // and error alike, goes into one buffer.
      handler.addProcessListener(new ProcessAdapter() {
        @Override
        public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
          output.append(event.getText());
          System.out.print(event.getText());
        }
      });
      // $EXIT_CODE$ is replaced with the process's exit code when it ends.
      ProcessTerminatedListener.attach(handler, myProject, "\nProcess finished with exit code $EXIT_CODE$\n");
      System.out.println(commandLine.getCommandLineString());
      handler.startNotify();
      // Blocks the calling thread until the process has ended.
      handler.waitFor();
      Integer exitCode = handler.getExitCode();
      // Only exit code 0 is SUCCEEDED; a null or non-zero code, e.g. 2, is FAILED, with the
      // captured text as output.
      callback.accept(new ExecutionResult(exitCode != null && exitCode == 0 ? ExecutionResult.Status.SUCCEEDED
                                                                          : ExecutionResult.Status.FAILED, output.toString()));
    }
    catch (ExecutionException e) {
      System.out.println(e.getMessage());
      // Start-up failures, including a missing executable, come back as ERROR with the message in
      // place of output.
      callback.accept(new ExecutionResult(ExecutionResult.Status.ERROR, e.getMessage()));
    }
  }

  /**
   * How a command ended, with its output.
   */
  public static class ExecutionResult {
    /**
     * SUCCEEDED and FAILED mean the process ran; ERROR means it could not be built or started.
     */
    public enum Status { SUCCEEDED, FAILED, ERROR }

    @NotNull public final Status status;
    @NotNull public final String output;

    public ExecutionResult(@NotNull Status status, @NotNull String output) {
      this.status = status;
      this.output = output;
    }
  }
}
