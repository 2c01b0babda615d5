// Host stand-in (stubs/): a run configuration that can be debugged over a socket: it names the address the
// debug server listens on and makes the debug process that connects to it.
package org.jetbrains.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.net.InetSocketAddress;

public interface DebuggableRunConfiguration extends RunConfiguration {
  @NotNull InetSocketAddress computeDebugAddress(@NotNull RunProfileState state) throws ExecutionException;

  @NotNull XDebugProcess createDebugProcess(@NotNull InetSocketAddress socketAddress, @NotNull XDebugSession session,
                                            @Nullable ExecutionResult executionResult, @NotNull ExecutionEnvironment environment)
    throws ExecutionException;

  default boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) { return true; }
}
