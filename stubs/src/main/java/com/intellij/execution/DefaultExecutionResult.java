// Host stand-in (stubs/): a started run made of a console and a process handler.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import org.jetbrains.annotations.Nullable;

public class DefaultExecutionResult implements ExecutionResult {
  private final ExecutionConsole myConsole;
  private final ProcessHandler myProcessHandler;

  public DefaultExecutionResult(@Nullable ExecutionConsole console, @Nullable ProcessHandler processHandler) {
    myConsole = console;
    myProcessHandler = processHandler;
  }

  @Override public ExecutionConsole getExecutionConsole() { return myConsole; }

  @Override public ProcessHandler getProcessHandler() { return myProcessHandler; }
}
