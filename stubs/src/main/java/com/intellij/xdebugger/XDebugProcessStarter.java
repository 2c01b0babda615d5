// Host stand-in (stubs/): makes the debug process of a new session.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import org.jetbrains.annotations.NotNull;

public abstract class XDebugProcessStarter {
  @NotNull public abstract XDebugProcess start(@NotNull XDebugSession session) throws ExecutionException;
}
