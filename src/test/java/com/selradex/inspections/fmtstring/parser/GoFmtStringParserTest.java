/*
 * Checks the format string parser by turning each token it returns into short text and comparing
 * the space-joined result with the expected string from a CSV row. parsesLikeFmt drives the parse,
 * and the two show overloads build the text, the placeholder case calling the parameter overload
 * for width and precision.
 */
package com.selradex.inspections.fmtstring.parser;

import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringBadPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringEscapedPercent;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder.OperandBased;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder.Parameter;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.util.Objects;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GoFmtStringParserTest {
  /** Tokens as text(...), bad(...), percent(...) or verb[flags|width|precision|index]; a width or precision is n (number) or *index. */
  @ParameterizedTest
  @CsvSource(delimiter = ';', quoteCharacter = '`', value = {
    "a %d b               ; text(a ) d[|||] text( b)",
    "%-+#08.3f%%          ; f[-+#0|n|n|] percent(%%)",
    "%[2]*[1]d %.*[3]x    ; d[|*2||1] text( ) x[||*|3]",
    "%5.f%[3]%            ; f[|n|n|] percent(%[3]%)",
    "%[1]5d %[x]d %[2 % ; bad(%[1]5d) text( ) bad(%[x]d) text( ) bad(%[2 %)",
    "100%                 ; text(100) bad(%)"})
  void parsesLikeFmt(String format, String expected) {
    // Tokens are joined with single spaces in parse order, so a text token keeps its own spaces
    // inside its parentheses, as in "text(a )".
    assertEquals(expected, GoFmtStringParser.parse(format).stream().map(GoFmtStringParserTest::show).collect(Collectors.joining(" ")));
  }

  private static String show(GoFmtStringToken token) {
    if (!(token instanceof GoFmtStringPlaceholder)) {
      // Non-placeholder tokens are told apart only by class, so anything neither bad nor an
      // escaped percent is shown as text.
      return (token instanceof GoFmtStringBadPlaceholder ? "bad" : token instanceof GoFmtStringEscapedPercent ? "percent" : "text") + "(" + token.getText() + ")";
    }
    GoFmtStringPlaceholder p = (GoFmtStringPlaceholder)token;
    // Flags are joined as characters in the order getFlags gives them, and a null verb index shows
    // as empty; "%[2]*[1]d" thus renders as d[|*2||1].
    return p.getVerb() + "[" + p.getFlags().stream().map(String::valueOf).collect(Collectors.joining()) + "|" + show(p.getWidth()) + "|" +
           show(p.getPrecision()) + "|" + Objects.toString(p.getVerbIndex(), "") + "]";
  }

  private static String show(Parameter parameter) {
    // A null parameter shows as empty, an operand-based one as "*" plus its index (empty when it
    // has none), any other as "n"; in "%.*[3]x" the precision is "*" and 3 is the verb index.
    return parameter == null ? "" : parameter instanceof OperandBased ? "*" + Objects.toString(((OperandBased)parameter).getIndex(), "") : "n";
  }
}
