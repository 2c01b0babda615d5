// Host stand-in (stubs/): prints a message when the process ends, e.g. "Process finished with exit code 0".
package com.intellij.execution.process;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProcessTerminatedListener implements ProcessListener {
  public static final String EXIT_CODE_MACRO = "$EXIT_CODE$";
  private final String myProcessFinishedMessage;

  private ProcessTerminatedListener(@NotNull String processFinishedMessage) {
    myProcessFinishedMessage = processFinishedMessage;
  }

  /** On the end of the process, the handler's listeners get the message as SYSTEM output, with $EXIT_CODE$ filled in. */
  public static void attach(@NotNull ProcessHandler processHandler, @Nullable Project project, @NotNull String message) {
    processHandler.addProcessListener(new ProcessTerminatedListener(message));
  }

  @Override
  public void processTerminated(@NotNull ProcessEvent event) {
    ProcessHandler handler = event.getProcessHandler();
    handler.removeProcessListener(this);
    handler.notifyTextAvailable(myProcessFinishedMessage.replace(EXIT_CODE_MACRO, String.valueOf(event.getExitCode())), ProcessOutputTypes.SYSTEM);
  }
}
