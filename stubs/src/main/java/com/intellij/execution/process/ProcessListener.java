// Host stand-in (stubs/): listens to a process handler: start, output, termination.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public interface ProcessListener {
  default void startNotified(@NotNull ProcessEvent event) {}

  /** Called once the process has ended or been detached; all its output has been handed on by then. */
  default void processTerminated(@NotNull ProcessEvent event) {}

  /** Called when someone asks the process to end: to be destroyed, or (willBeDestroyed false) detached. */
  default void processWillTerminate(@NotNull ProcessEvent event, boolean willBeDestroyed) {}

  /** A piece of output; outputType is one of {@link ProcessOutputTypes}. */
  default void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key<?> outputType) {}
}
