package com.selradex.execution.application;

import com.selradex.execution.GoRunningState;
import com.selradex.util.GoExecutor;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.runners.DebuggableRunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.SystemInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

/**
 * Runs an application configuration: go build makes the binary (for debugging without optimizations), which
 * then runs, under Delve when debugged; a configuration that does not run after the build just builds.
 */
public class GoApplicationRunningState extends GoRunningState<GoApplicationConfiguration> implements DebuggableRunProfileState {
  private volatile InetSocketAddress myDebugAddress;

  public GoApplicationRunningState(@NotNull ExecutionEnvironment env, @NotNull Module module, @NotNull GoApplicationConfiguration configuration) {
    super(env, module, configuration);
  }

  /** Delve listens on the port given, on the loopback address. */
  @NotNull
  @Override
  public Promise<ExecutionResult> execute(int debugPort) throws ExecutionException {
    myDebugAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), debugPort);
    return Promises.resolvedPromise(execute(myEnvironment.getExecutor(), myEnvironment.getRunner()));
  }

  @Nullable
  @Override
  public InetSocketAddress getDebugAddress() {
    return myDebugAddress;
  }

  @Override
  protected GoExecutor createRunExecutor() throws ExecutionException {
    if (!myConfiguration.isRunAfterBuild()) return createBuildExecutor();
    build();
    if (isDebug()) return createDelveExecutor().withParameters("exec", getOutputFile().getPath(), "--");
    return patchCommandLine(createCommonExecutor(), CommandLineType.RUN).withExePath(getOutputFile().getPath()).showGoEnvVariables(false);
  }

  @NotNull
  @Override
  protected String getRunParameters() {
    return myConfiguration.isRunAfterBuild() ? super.getRunParameters() : "";
  }

  /** go build -o BINARY [-gcflags all=-N -l] GO_TOOL_PARAMS (PACKAGE | FILES | DIRECTORY) */
  @NotNull
  private GoExecutor createBuildExecutor() {
    GoExecutor executor = patchCommandLine(createCommonExecutor(), CommandLineType.BUILD).withParameters("build", "-o", getOutputFile().getPath());
    if (isDebug()) executor.withParameters("-gcflags", "all=-N -l");
    executor.withParameterString(myConfiguration.getGoToolParams());
    switch (myConfiguration.getKind()) {
      case PACKAGE:
        return executor.withParameters(myConfiguration.getPackage());
      case FILE:
        return executor.withParameters(myConfiguration.getFilePaths().toArray(new String[0]));
      default:
        return executor.withParameters(myConfiguration.getDirectoryPath());
    }
  }

  /** Builds the binary; a failed build ends the run with the go tool's output as the message. */
  private void build() throws ExecutionException {
    Process process = createBuildExecutor().createCommandLine().withRedirectErrorStream(true).createProcess();
    try {
      String output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
      if (process.waitFor() != 0) throw new ExecutionException("go build failed:\n" + output.trim());
    }
    catch (IOException e) {
      throw new ExecutionException(e);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ExecutionException("go build was interrupted", e);
    }
  }

  /** In the output directory, else the temporary one, named after the configuration. */
  @NotNull
  private File getOutputFile() {
    String directory = myConfiguration.getOutputDirectory();
    String name = (isDebug() ? "__debug_bin_" : "___go_build_") + myConfiguration.getName().replaceAll("[^\\w.\\-]+", "_")
                  + (SystemInfo.isWindows ? ".exe" : "");
    return new File(directory != null ? directory : System.getProperty("java.io.tmpdir"), name);
  }
}
