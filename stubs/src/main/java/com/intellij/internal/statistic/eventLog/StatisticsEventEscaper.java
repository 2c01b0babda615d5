// Host stand-in (stubs/): makes a value safe for one line of the event log: line breaks, tabs and
// quotes become '_'.
package com.intellij.internal.statistic.eventLog;

import org.jetbrains.annotations.NotNull;

public class StatisticsEventEscaper {
  @NotNull public static String escape(@NotNull String value) {
    StringBuilder result = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      result.append(c == '\n' || c == '\r' || c == '\t' || c == '"' || c == '\'' ? '_' : c);
    }
    return result.toString();
  }
}
