// Host stand-in (stubs/): the kind of a text printed to a console.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public final class ConsoleViewContentType {
  public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT");
  public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT");
  public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT");
  public static final ConsoleViewContentType LOG_ERROR_OUTPUT = new ConsoleViewContentType("LOG_ERROR_OUTPUT");
  private final String myName;

  /**
   * Keeps only a name; the platform's content types also carry text attributes that decide how the
   * console draws the text.
   */
  private ConsoleViewContentType(@NotNull String name) { myName = name; }

  /** The kind of text for a kind of process output. */
  @NotNull
  public static ConsoleViewContentType getConsoleViewType(@NotNull Key<?> processOutputType) {
    if (processOutputType == ProcessOutputTypes.STDERR) return ERROR_OUTPUT;
    if (processOutputType == ProcessOutputTypes.SYSTEM) return SYSTEM_OUTPUT;
    return NORMAL_OUTPUT;
  }

  @Override public String toString() { return myName; }
}
