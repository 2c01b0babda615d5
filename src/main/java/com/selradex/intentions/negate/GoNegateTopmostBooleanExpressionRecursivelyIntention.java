package com.selradex.intentions.negate;

/**
 * Negates the outermost logical expression around the caret and, recursively, its logical operands, keeping its value.
 */
public class GoNegateTopmostBooleanExpressionRecursivelyIntention extends GoNegateBooleanExpressionIntentionBase {
  @Override
  protected boolean isRecursive() {
    return true;
  }

  @Override
  protected boolean isForTopmostExpression() {
    return true;
  }
}
