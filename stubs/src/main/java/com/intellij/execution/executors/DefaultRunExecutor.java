// Host stand-in (stubs/): the Run executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;
import org.jetbrains.annotations.NotNull;

public class DefaultRunExecutor extends Executor {
  public static final String EXECUTOR_ID = "Run";
  private static final DefaultRunExecutor INSTANCE = new DefaultRunExecutor();

  /**
   * Fixed instance; the platform looks it up.
   */
  @NotNull public static Executor getRunExecutorInstance() { return INSTANCE; }

  @NotNull @Override public String getId() { return EXECUTOR_ID; }
}
