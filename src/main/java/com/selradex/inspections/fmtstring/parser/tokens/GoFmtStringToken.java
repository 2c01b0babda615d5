/*
 * Tokens are built with only a kind; the parser must then call setRange and setOriginalText,
 * because getText and toString read both of them.
 */
package com.selradex.inspections.fmtstring.parser.tokens;

import org.jetbrains.annotations.NotNull;

/**
 * A piece of a format string: its range in the string and the string itself.
 */
public abstract class GoFmtStringToken {
  private final String myKind;
  private String myOriginalText = "";
  private int myStart;
  private int myEnd;

  protected GoFmtStringToken(@NotNull String kind) {
    myKind = kind;
  }

  public int getStart() {
    return myStart;
  }

  public int getEnd() {
    return myEnd;
  }

  public void setRange(int start, int end) {
    myStart = start;
    myEnd = end;
  }

  public void setOriginalText(@NotNull String originalText) {
    myOriginalText = originalText;
  }

  @NotNull
  public String getText() {
    // The end is exclusive, so range 2..4 over "a %d" gives "%d". Before either setter runs, range
    // 0..0 over "" gives an empty string.
    return myOriginalText.substring(myStart, myEnd);
  }

  @Override
  public String toString() {
    return myKind + "(" + getText() + ")";
  }
}
