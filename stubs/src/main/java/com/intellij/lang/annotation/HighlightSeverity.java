// Host stand-in (stubs/): how serious a problem is.
package com.intellij.lang.annotation;

import org.jetbrains.annotations.NotNull;

public class HighlightSeverity implements Comparable<HighlightSeverity> {
  /**
   * This stub defines only these four severities; the platform has more, such as TEXT_ATTRIBUTES.
   */
  public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION", 10);
  public static final HighlightSeverity WEAK_WARNING = new HighlightSeverity("WEAK_WARNING", 200);
  public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING", 300);
  public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR", 400);

  public final String myName;
  public final int myVal;

  public HighlightSeverity(@NotNull String name, int value) {
    myName = name;
    myVal = value;
  }

  @NotNull public String getName() { return myName; }
  @Override public int compareTo(@NotNull HighlightSeverity other) { return Integer.compare(myVal, other.myVal); }
  @Override public String toString() { return myName; }
}
