// Host stand-in (stubs/): the host's find messages.
package com.intellij.find;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.Map;
import java.util.MissingResourceException;

public final class FindBundle {
  /**
   * This stub knows only this one key and throws for any other, whereas the IDE's bundle holds
   * every find message.
   */
  private static final Map<String, String> MESSAGES = Map.of("find.usages.dialog.title", "Find Usages");

  private FindBundle() {}

  @NotNull public static String message(@NotNull String key, Object @NotNull ... params) {
    String pattern = MESSAGES.get(key);
    if (pattern == null) throw new MissingResourceException("No find message " + key, FindBundle.class.getName(), key);
    return MessageFormat.format(pattern, params);
  }
}
