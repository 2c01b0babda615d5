// Host stand-in (stubs/): ready-made functions.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class FunctionUtil {
  private FunctionUtil() {}

  @NotNull public static <T, R> Function<T, R> constant(R result) { return t -> result; }
}
