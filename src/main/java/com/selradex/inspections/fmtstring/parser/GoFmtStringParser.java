package com.selradex.inspections.fmtstring.parser;

import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringBadPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringEscapedPercent;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder.OperandBased;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder.Parameter;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringText;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a format string of the fmt package into text and directives, by the grammar fmt reads:
 * '%', flags "+-# 0", then [n] explicit indices, a width and a '.' precision (digits or '*'), and
 * the verb. The tokens cover the string without gaps.
 */
public final class GoFmtStringParser {
  private final String myText;
  private int myPos;
  private boolean myBad;
  /** An explicit index read but not yet used by a '*' or the verb. */
  private Integer myPendingIndex;

  private GoFmtStringParser(@NotNull String text, int pos) {
    myText = text;
    myPos = pos;
  }

  @NotNull
  public static List<GoFmtStringToken> parse(@NotNull String text) {
    List<GoFmtStringToken> tokens = new ArrayList<>();
    int textStart = 0;
    for (int percent = text.indexOf('%'); percent >= 0; percent = text.indexOf('%', textStart)) {
      if (percent > textStart) add(tokens, new GoFmtStringText(), text, textStart, percent);
      GoFmtStringParser directive = new GoFmtStringParser(text, percent + 1);
      add(tokens, directive.parseDirective(), text, percent, directive.myPos);
      textStart = directive.myPos;
    }
    if (textStart < text.length()) add(tokens, new GoFmtStringText(), text, textStart, text.length());
    return tokens;
  }

  private static void add(List<GoFmtStringToken> tokens, GoFmtStringToken token, String text, int start, int end) {
    token.setRange(start, end);
    token.setOriginalText(text);
    tokens.add(token);
  }

  @NotNull
  private GoFmtStringToken parseDirective() {
    List<Character> flags = new ArrayList<>();
    while (myPos < myText.length() && "+-# 0".indexOf(myText.charAt(myPos)) >= 0) flags.add(myText.charAt(myPos++));
    readIndex();
    Parameter width = readParameter();
    Parameter precision = null;
    if (myPos < myText.length() && myText.charAt(myPos) == '.') {
      myPos++;
      // fmt takes an index before the '.' that no '*' used as an error
      if (myPendingIndex != null) myBad = true;
      readIndex();
      precision = readParameter();
      // a '.' alone is precision 0
      if (precision == null) precision = new Parameter();
    }
    if (myPendingIndex == null) readIndex();
    if (myPos >= myText.length()) return new GoFmtStringBadPlaceholder();
    char verb = myText.charAt(myPos++);
    if (myBad) return new GoFmtStringBadPlaceholder();
    return verb == '%' ? new GoFmtStringEscapedPercent() : new GoFmtStringPlaceholder(flags, width, precision, myPendingIndex, verb);
  }

  private void readIndex() {
    if (myPos >= myText.length() || myText.charAt(myPos) != '[') return;
    int close = myText.indexOf(']', myPos);
    String digits = close < 0 ? "" : myText.substring(myPos + 1, close);
    myPos = close < 0 ? myText.length() : close + 1;
    if (digits.matches("\\d{1,9}")) myPendingIndex = Integer.valueOf(digits);
    else myBad = true;
  }

  /** A '*' (which uses the pending index) or digits; null when there is neither. */
  @Nullable
  private Parameter readParameter() {
    if (myPos < myText.length() && myText.charAt(myPos) == '*') {
      myPos++;
      Parameter parameter = new OperandBased(myPendingIndex);
      myPendingIndex = null;
      return parameter;
    }
    int start = myPos;
    while (myPos < myText.length() && myText.charAt(myPos) >= '0' && myText.charAt(myPos) <= '9') myPos++;
    if (myPos == start) return null;
    // an index before a number width, as in "%[2]5d", is an error in fmt
    if (myPendingIndex != null) myBad = true;
    return new Parameter();
  }
}
