// Host stand-in (stubs/): a killable process handler for output with ANSI colour codes. The console
// of the stand-in prints plain text, so the escape sequences are taken out of the text before the
// listeners see it.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.util.regex.Pattern;

public class KillableColoredProcessHandler extends KillableProcessHandler {
  /** CSI sequences (colours, cursor moves) and the two-character escapes. */
  private static final Pattern ESCAPE = Pattern.compile("\u001B(\\[[0-?]*[ -/]*[@-~]|[@-Z\\\\-_])");

  public KillableColoredProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  @Override
  public void notifyTextAvailable(@NotNull String text, @NotNull Key<?> outputType) {
    super.notifyTextAvailable(text.indexOf('\u001B') < 0 ? text : ESCAPE.matcher(text).replaceAll(""), outputType);
  }
}
