package com.selradex.intentions.negate;

/**
 * Negates the outermost boolean expression around the caret, keeping its value.
 */
public class GoNegateTopmostBooleanExpressionIntention extends GoNegateBooleanExpressionIntentionBase {
  @Override
  protected boolean isRecursive() {
    return false;
  }

  @Override
  protected boolean isForTopmostExpression() {
    return true;
  }
}
