// Host stand-in (stubs/): runs commands (undoable units of change); headless there is no undo.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();

  public static CommandProcessor getInstance() { return INSTANCE; }

  private final ThreadLocal<String> myCurrentCommandName = new ThreadLocal<>();

  public void executeCommand(Project project, @NotNull Runnable runnable, String name, Object groupId) {
    String outer = myCurrentCommandName.get();
    myCurrentCommandName.set(name);
    try {
      runnable.run();
    }
    finally {
      myCurrentCommandName.set(outer);
    }
  }

  /** The name of the command running on this thread, null outside commands. */
  @Nullable public String getCurrentCommandName() { return myCurrentCommandName.get(); }
}
