package com.selradex.inspections.fmtstring.parser.tokens;

/**
 * A percent sign written as a verb (%%, also with flags or an index), which takes no operand.
 */
public class GoFmtStringEscapedPercent extends GoFmtStringToken {
  public GoFmtStringEscapedPercent() {
    super("ESCAPED_PERCENT");
  }
}
