// Host stand-in (stubs/): makes a name none of the given ones has.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public class UniqueNameGenerator {
  /** The name itself when it is free, else the name followed by the first of 1, 2, ... that makes it free. */
  @NotNull public static String generateUniqueName(@NotNull String defaultName, @NotNull Collection<String> existingNames) {
    if (!existingNames.contains(defaultName)) return defaultName;
    for (int i = 1; ; i++) {
      String name = defaultName + i;
      if (!existingNames.contains(name)) return name;
    }
  }
}
