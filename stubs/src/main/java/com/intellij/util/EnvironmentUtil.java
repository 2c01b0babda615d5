// Host stand-in (stubs/): the environment the IDE runs in.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public final class EnvironmentUtil {
  private EnvironmentUtil() {}

  @NotNull public static Map<String, String> getEnvironmentMap() { return System.getenv(); }
}
