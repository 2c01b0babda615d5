package com.selradex.inspections.fmtstring.parser.tokens;

/**
 * Text between placeholders.
 */
public class GoFmtStringText extends GoFmtStringToken {
  public GoFmtStringText() {
    super("TEXT");
  }
}
