package com.selradex.intentions.negate;

/**
 * Negates the nearest boolean comparison or logical expression around the caret, keeping its value.
 */
public class GoNegateBooleanExpressionIntention extends GoNegateBooleanExpressionIntentionBase {
  @Override
  protected boolean isRecursive() {
    return false;
  }

  @Override
  protected boolean isForTopmostExpression() {
    return false;
  }
}
