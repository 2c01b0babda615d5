package com.selradex.inspections.fmtstring.parser.tokens;

/**
 * A directive that does not parse: a '%' without a verb, or an index that is not "[digits]".
 */
public class GoFmtStringBadPlaceholder extends GoFmtStringToken {
  public GoFmtStringBadPlaceholder() {
    super("BAD");
  }
}
