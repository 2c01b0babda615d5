// Host stand-in (stubs/): the platform's texts for running things.
package com.intellij.execution;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.Map;

public final class ExecutionBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "run.configuration.configuration.tab.title", "Configuration");

  private ExecutionBundle() {}

  /** The text for the key, {0}... filled in; an unknown key gives !key!. */
  @NotNull
  public static String message(@NotNull String key, Object @NotNull ... params) {
    String pattern = MESSAGES.get(key);
    return pattern == null ? "!" + key + "!" : params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
