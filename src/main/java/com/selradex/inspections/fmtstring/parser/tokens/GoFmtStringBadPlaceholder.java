package com.selradex.inspections.fmtstring.parser.tokens;

/**
 * A placeholder fmt cannot read: no verb at the end of the string, or a bad argument index.
 */
public class GoFmtStringBadPlaceholder extends GoFmtStringToken {
  public GoFmtStringBadPlaceholder() {
    super("BAD_PLACEHOLDER");
  }
}
