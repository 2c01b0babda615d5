// Host stand-in (stubs/): runs commands (undoable units of change); headless there is no undo.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();

  public static CommandProcessor getInstance() { return INSTANCE; }

  public void executeCommand(Project project, @NotNull Runnable runnable, String name, Object groupId) { runnable.run(); }
}
