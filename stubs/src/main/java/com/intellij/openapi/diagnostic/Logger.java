// Host stand-in (stubs/): a log of one class; lines go to stderr, debug ones only when the system
// property idea.log.debug is true.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Logger {
  private final String myCategory;

  protected Logger(@NotNull String category) { myCategory = category; }

  @NotNull public static Logger getInstance(@NotNull Class<?> cl) { return getInstance(cl.getName()); }

  @NotNull public static Logger getInstance(@NotNull String category) { return new Logger(category); }

  public boolean isDebugEnabled() { return Boolean.getBoolean("idea.log.debug"); }

  public void debug(@Nullable String message) { if (isDebugEnabled()) log("DEBUG", message, null); }

  public void info(@Nullable String message) { log("INFO", message, null); }
  public void info(@NotNull Throwable t) { log("INFO", t.getMessage(), t); }
  public void info(@Nullable String message, @Nullable Throwable t) { log("INFO", message, t); }

  public void warn(@Nullable String message) { log("WARN", message, null); }
  public void warn(@NotNull Throwable t) { log("WARN", t.getMessage(), t); }
  public void warn(@Nullable String message, @Nullable Throwable t) { log("WARN", message, t); }

  /**
   * Prints no stack trace here, while the IDE attaches one made at the call.
   */
  public void error(@Nullable String message) { log("ERROR", message, null); }
  public void error(@NotNull Throwable t) { log("ERROR", t.getMessage(), t); }
  public void error(@Nullable String message, @Nullable Throwable t) { log("ERROR", message, t); }

  /** Logs an error when the value is false; returns the value. */
  public boolean assertTrue(boolean value, @Nullable Object message) {
    // Logged without a stack trace, unlike the IDE's assertTrue.
    if (!value) log("ERROR", "Assertion failed" + (message == null ? "" : ": " + message), null);
    return value;
  }

  private void log(String level, @Nullable String message, @Nullable Throwable t) {
    synchronized (System.err) {
      System.err.println(level + " - " + myCategory + " - " + message);
      if (t != null) t.printStackTrace(System.err);
    }
  }
}
