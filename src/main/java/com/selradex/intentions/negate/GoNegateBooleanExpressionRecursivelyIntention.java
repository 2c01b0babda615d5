package com.selradex.intentions.negate;

/**
 * Negates the nearest logical expression around the caret and, recursively, its logical operands, keeping its value.
 */
public class GoNegateBooleanExpressionRecursivelyIntention extends GoNegateBooleanExpressionIntentionBase {
  @Override
  protected boolean isRecursive() {
    return true;
  }

  @Override
  protected boolean isForTopmostExpression() {
    return false;
  }
}
