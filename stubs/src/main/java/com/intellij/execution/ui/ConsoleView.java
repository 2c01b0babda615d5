// Host stand-in (stubs/): a console: prints text and the output of the processes attached to it.
package com.intellij.execution.ui;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import org.jetbrains.annotations.NotNull;

public interface ConsoleView extends ExecutionConsole {
  void print(@NotNull String text, @NotNull ConsoleViewContentType contentType);

  /** Prints the handler's output from now on. */
  void attachToProcess(@NotNull ProcessHandler processHandler);

  /** Adds a filter that finds links in each line printed. */
  void addMessageFilter(@NotNull Filter filter);
}
