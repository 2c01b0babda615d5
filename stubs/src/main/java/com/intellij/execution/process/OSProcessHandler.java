// Host stand-in (stubs/): the handler of an operating-system process, started from a command line.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class OSProcessHandler extends BaseProcessHandler<Process> {
  /** Starts the command line's process; its output is read from startNotify on. */
  public OSProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    this(commandLine.createProcess(), commandLine.getCommandLineString(), commandLine.getCharset());
  }

  public OSProcessHandler(@NotNull Process process, @Nullable String commandLine, @Nullable Charset charset) {
    super(process, commandLine, charset);
  }
}
