// Host stand-in (stubs/): the console for a process run in a pseudo-terminal. The stand-in starts no
// process in a terminal, so it accepts no handler; the console itself prints like any other.
package com.intellij.terminal;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public class TerminalExecutionConsole extends ConsoleViewImpl {
  public TerminalExecutionConsole(@NotNull Project project, @NotNull ProcessHandler processHandler) {
    super(project, GlobalSearchScope.allScope(project), true, false);
  }

  /** Whether the handler's process runs in a pseudo-terminal, which this console needs. */
  public static boolean isAcceptable(@NotNull ProcessHandler processHandler) { return false; }

  /** Makes Enter send the terminal's default key code; a console without a terminal has no key codes. */
  @NotNull
  public TerminalExecutionConsole withEnterKeyDefaultCodeEnabled(boolean enterKeyDefaultCodeEnabled) { return this; }
}
