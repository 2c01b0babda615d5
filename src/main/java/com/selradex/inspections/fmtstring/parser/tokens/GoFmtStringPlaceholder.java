package com.selradex.inspections.fmtstring.parser.tokens;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A placeholder: %[flags][width][.precision][[index]]verb, width and precision a number or * (taking an
 * operand, maybe by its [index]).
 */
public class GoFmtStringPlaceholder extends GoFmtStringToken {
  private final List<Character> myFlags;
  private final Parameter myWidth;
  private final Parameter myPrecision;
  private final Integer myVerbIndex;
  private final char myVerb;

  public GoFmtStringPlaceholder(@NotNull List<Character> flags, @Nullable Parameter width, @Nullable Parameter precision,
                                @Nullable Integer verbIndex, char verb) {
    super("PLACEHOLDER");
    myFlags = flags;
    myWidth = width;
    myPrecision = precision;
    myVerbIndex = verbIndex;
    myVerb = verb;
  }

  /** '+', '-', '#', ' ', '0' in the order written. */
  @NotNull
  public List<Character> getFlags() {
    return myFlags;
  }

  @Nullable
  public Parameter getWidth() {
    return myWidth;
  }

  @Nullable
  public Parameter getPrecision() {
    return myPrecision;
  }

  /** The 1-based [index] of the verb's operand, or null. */
  @Nullable
  public Integer getVerbIndex() {
    return myVerbIndex;
  }

  public char getVerb() {
    return myVerb;
  }

  /** A width or precision. */
  public abstract static class Parameter {
  }

  /** Written as a number. */
  public static class Fixed extends Parameter {
    private final int myValue;

    public Fixed(int value) {
      myValue = value;
    }

    public int getValue() {
      return myValue;
    }
  }

  /** Written as *: taken from an operand, the next one or the one of its 1-based [index]. */
  public static class OperandBased extends Parameter {
    private final Integer myIndex;

    public OperandBased(@Nullable Integer index) {
      myIndex = index;
    }

    @Nullable
    public Integer getIndex() {
      return myIndex;
    }
  }
}
