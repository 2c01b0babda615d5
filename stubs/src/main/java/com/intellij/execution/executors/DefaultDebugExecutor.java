// Host stand-in (stubs/): the Debug executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;
import org.jetbrains.annotations.NotNull;

public class DefaultDebugExecutor extends Executor {
  public static final String EXECUTOR_ID = "Debug";
  private static final DefaultDebugExecutor INSTANCE = new DefaultDebugExecutor();

  /**
   * Fixed instance; the platform looks it up.
   */
  @NotNull public static Executor getDebugExecutorInstance() { return INSTANCE; }

  @NotNull @Override public String getId() { return EXECUTOR_ID; }
}
