package com.selradex.inspections.fmtstring.parser.tokens;

import org.jetbrains.annotations.NotNull;

/**
 * A piece of a format string: its range in the string and its text.
 */
public abstract class GoFmtStringToken {
  private final String myName;
  private String myOriginalText = "";
  private int myStart;
  private int myEnd;

  /** name: the kind of token, as it is shown. */
  protected GoFmtStringToken(@NotNull String name) {
    myName = name;
  }

  public void setRange(int start, int end) {
    myStart = start;
    myEnd = end;
  }

  /** The whole format string the range is in. */
  public void setOriginalText(@NotNull String originalText) {
    myOriginalText = originalText;
  }

  public int getStart() {
    return myStart;
  }

  public int getEnd() {
    return myEnd;
  }

  @NotNull
  public String getText() {
    return myOriginalText.substring(myStart, myEnd);
  }

  @Override
  public String toString() {
    return myName + "(" + getText() + ")";
  }
}
