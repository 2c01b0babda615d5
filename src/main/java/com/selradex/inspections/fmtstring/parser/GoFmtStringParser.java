package com.selradex.inspections.fmtstring.parser;

import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringBadPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringEscapedPercent;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder.Parameter;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringText;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a format string of Go's fmt package into text, placeholders, escaped percents and bad placeholders,
 * reading a placeholder as fmt does: %[flags][width][.precision][[index]]verb, where width and precision
 * are a number, * or [index]*. A placeholder is bad when the string ends before its verb, or an index is not
 * a number in brackets or stands before a number or a precision.
 */
public final class GoFmtStringParser {
  private static final String FLAGS = "+-# 0";

  private final String myText;
  private int myOffset;
  private boolean myBad;

  private GoFmtStringParser(@NotNull String text) {
    myText = text;
  }

  @NotNull
  public static List<GoFmtStringToken> parse(@NotNull String format) {
    return new GoFmtStringParser(format).tokens();
  }

  @NotNull
  private List<GoFmtStringToken> tokens() {
    List<GoFmtStringToken> tokens = new ArrayList<>();
    while (myOffset < myText.length()) {
      int start = myOffset;
      int percent = myText.indexOf('%', start);
      if (percent != start) {
        myOffset = percent < 0 ? myText.length() : percent;
        tokens.add(token(new GoFmtStringText(), start));
      }
      else {
        myOffset++;
        tokens.add(token(placeholder(), start));
      }
    }
    return tokens;
  }

  @NotNull
  private GoFmtStringToken token(@NotNull GoFmtStringToken token, int start) {
    token.setRange(start, myOffset);
    token.setOriginalText(myText);
    return token;
  }

  /** As fmt reads it: an [index] goes to the * after it, else (with no number after it) to the verb. */
  @NotNull
  private GoFmtStringToken placeholder() {
    myBad = false;
    List<Character> flags = new ArrayList<>();
    while (myOffset < myText.length() && FLAGS.indexOf(myText.charAt(myOffset)) >= 0) flags.add(myText.charAt(myOffset++));
    Integer index = index();
    Parameter width = parameter(index);
    boolean afterIndex = index != null && width == null;
    if (index != null && width instanceof GoFmtStringPlaceholder.Fixed) myBad = true;
    Parameter precision = null;
    if (myOffset + 1 < myText.length() && at('.')) {
      myOffset++;
      if (afterIndex) myBad = true;
      index = index();
      precision = parameter(index);
      afterIndex = index != null && precision == null;
      if (precision == null) precision = new GoFmtStringPlaceholder.Fixed(0);
    }
    Integer verbIndex = afterIndex ? index : index();
    if (myOffset >= myText.length()) return new GoFmtStringBadPlaceholder();
    int verb = myText.codePointAt(myOffset);
    myOffset += Character.charCount(verb);
    if (myBad) return new GoFmtStringBadPlaceholder();
    if (verb == '%') return new GoFmtStringEscapedPercent();
    return new GoFmtStringPlaceholder(flags, width, precision, verbIndex, (char)verb);
  }

  /** * (its operand the one of the index before it), a number, or null. */
  @Nullable
  private Parameter parameter(@Nullable Integer index) {
    if (at('*')) {
      myOffset++;
      return new GoFmtStringPlaceholder.OperandBased(index);
    }
    int start = myOffset;
    while (myOffset < myText.length() && Character.isDigit(myText.charAt(myOffset))) myOffset++;
    return start < myOffset ? new GoFmtStringPlaceholder.Fixed(parseInt(myText.substring(start, myOffset))) : null;
  }

  /** A 1-based [index], or null; a bracket that does not close a number makes the placeholder bad. */
  @Nullable
  private Integer index() {
    if (!at('[')) return null;
    int close = myText.indexOf(']', myOffset);
    String number = close > 0 ? myText.substring(myOffset + 1, close) : "";
    if (number.isEmpty() || !number.chars().allMatch(Character::isDigit)) {
      myBad = true;
      myOffset = close > 0 ? close + 1 : myOffset + 1;
      return null;
    }
    myOffset = close + 1;
    return parseInt(number);
  }

  private boolean at(char c) {
    return myOffset < myText.length() && myText.charAt(myOffset) == c;
  }

  private static int parseInt(@NotNull String digits) {
    try {
      return Integer.parseInt(digits);
    }
    catch (NumberFormatException e) {
      return Integer.MAX_VALUE;
    }
  }
}
