package com.selradex.inspections.fmtstring.parser.tokens;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A directive such as "%-8.2f" or "%[2]*[1]d": flags, width, precision, the explicit index of the
 * verb's operand and the verb.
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

  @NotNull
  public List<Character> getFlags() {
    return myFlags;
  }

  /** Null when the directive has no width. */
  @Nullable
  public Parameter getWidth() {
    return myWidth;
  }

  /** Null when the directive has no precision. */
  @Nullable
  public Parameter getPrecision() {
    return myPrecision;
  }

  /** The 1-based explicit index of the verb's operand ("%[2]d"), null without one. */
  @Nullable
  public Integer getVerbIndex() {
    return myVerbIndex;
  }

  public char getVerb() {
    return myVerb;
  }

  /** A width or precision written as a number, as in "%8.2f". */
  public static class Parameter {
  }

  /** A width or precision taken from an operand ('*'). */
  public static class OperandBased extends Parameter {
    private final Integer myIndex;

    public OperandBased(@Nullable Integer index) {
      myIndex = index;
    }

    /** The 1-based explicit index ("[2]*"), null for the next operand. */
    @Nullable
    public Integer getIndex() {
      return myIndex;
    }
  }
}
