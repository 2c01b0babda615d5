// Host stand-in (stubs/): a project file could not be converted.
package com.intellij.conversion;

import org.jetbrains.annotations.NotNull;

public class CannotConvertException extends Exception {
  public CannotConvertException(@NotNull String message) { super(message); }

  public CannotConvertException(@NotNull String message, Throwable cause) { super(message, cause); }
}
