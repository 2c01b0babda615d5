package com.selradex.inspections.fmtstring.parser.tokens;

/**
 * A directive with the verb '%': "%%", or with flags or indices such as "%[2]%"; it prints '%' and takes no operand.
 */
public class GoFmtStringEscapedPercent extends GoFmtStringToken {
  public GoFmtStringEscapedPercent() {
    super("PERCENT");
  }
}
