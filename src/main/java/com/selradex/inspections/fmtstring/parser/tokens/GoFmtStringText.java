package com.selradex.inspections.fmtstring.parser.tokens;

/**
 * Text printed as it is.
 */
public class GoFmtStringText extends GoFmtStringToken {
  public GoFmtStringText() {
    super("TEXT");
  }
}
