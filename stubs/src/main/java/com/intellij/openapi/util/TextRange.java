// Host stand-in (stubs/): a range of offsets in a text, end exclusive.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public class TextRange implements Segment {
  public static final TextRange EMPTY_RANGE = new TextRange(0, 0);
  private final int myStart;
  private final int myEnd;

  /**
   * Only a start past the end is refused here, so a negative start is accepted; IntelliJ's
   * TextRange also reports a negative start as an error.
   */
  public TextRange(int start, int end) {
    if (start > end) throw new IllegalArgumentException("Invalid range [" + start + "," + end + ")");
    myStart = start;
    myEnd = end;
  }

  public static TextRange create(int start, int end) { return new TextRange(start, end); }
  public static TextRange from(int offset, int length) { return new TextRange(offset, offset + length); }
  public static TextRange allOf(@NotNull String s) { return new TextRange(0, s.length()); }

  @Override public int getStartOffset() { return myStart; }
  @Override public int getEndOffset() { return myEnd; }
  public int getLength() { return myEnd - myStart; }
  public boolean isEmpty() { return myStart >= myEnd; }
  public boolean contains(@NotNull TextRange range) { return myStart <= range.myStart && range.myEnd <= myEnd; }
  public boolean contains(int offset) { return myStart <= offset && offset < myEnd; }
  public boolean containsOffset(int offset) { return myStart <= offset && offset <= myEnd; }
  public boolean intersects(@NotNull TextRange range) { return Math.max(myStart, range.myStart) <= Math.min(myEnd, range.myEnd); }
  public TextRange intersection(@NotNull TextRange range) {
    int start = Math.max(myStart, range.myStart), end = Math.min(myEnd, range.myEnd);
    return start <= end ? new TextRange(start, end) : null;
  }
  public TextRange shiftRight(int delta) { return new TextRange(myStart + delta, myEnd + delta); }
  public TextRange shiftLeft(int delta) { return new TextRange(myStart - delta, myEnd - delta); }
  public String substring(@NotNull String s) { return s.substring(myStart, myEnd); }
  public String replace(@NotNull String s, @NotNull String replacement) {
    return s.substring(0, myStart) + replacement + s.substring(myEnd);
  }

  @Override public boolean equals(Object o) {
    return o instanceof TextRange && ((TextRange)o).myStart == myStart && ((TextRange)o).myEnd == myEnd;
  }
  @Override public int hashCode() { return myStart * 31 + myEnd; }
  @Override public String toString() { return "(" + myStart + "," + myEnd + ")"; }
}
