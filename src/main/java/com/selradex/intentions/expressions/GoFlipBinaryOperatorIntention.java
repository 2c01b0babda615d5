/*
 * Offers a caret intention that rewrites the nearest enclosing binary expression with its operands
 * swapped, mirroring ordering comparisons such as < into >. isAvailable locates the expression,
 * rejects it when the operator or right operand is missing, and sets the menu text. invoke repeats
 * the same lookup and replaces the expression with one parsed from the concatenated operand text.
 * When the left operand is itself a binary expression with the same operator type, only the inner
 * right operand is moved, so a + b + c becomes a+c+b.
 */
package com.selradex.intentions.expressions;

import com.selradex.GoTypes;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.intentions.negate.GoBooleanExpressionUtil;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoConditionalExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.stubs.GoTokenSets;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFlipBinaryOperatorIntention extends GoBaseIntentionAction {

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return "Flip binary operator";
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    GoBinaryExpr expr = binaryExpression(element);
    PsiElement operator = expr != null ? expr.getOperator() : null;
    if (operator == null || expr.getRight() == null) return false;
    // A conditional expression whose left operand is also conditional is not offered, which
    // matches the early return in invoke.
    if (expr.getLeft() instanceof GoConditionalExpr && expr instanceof GoConditionalExpr) return false;
    setText(intentionName(operator));
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoBinaryExpr expressionToFlip = binaryExpression(element);
    PsiElement operator = expressionToFlip != null ? expressionToFlip.getOperator() : null;
    if (operator == null) return;
    PsiElement right = expressionToFlip.getRight();
    if (right == null) return;
    PsiElement left = expressionToFlip.getLeft();

    // A left operand that is not a binary expression needs only the plain swap, e.g. x < 5 becomes
    // 5>x.
    if (!(left instanceof GoBinaryExpr)) {
      simpleFlip(project, expressionToFlip, operator, left, right);
      return;
    }
    GoBinaryExpr leftExpression = (GoBinaryExpr)left;
    // chained conditional expressions are left unchanged
    if (leftExpression instanceof GoConditionalExpr && expressionToFlip instanceof GoConditionalExpr) return;

    IElementType operatorType = GoBooleanExpressionUtil.getOperatorType(leftExpression);
    // The operator types differ, so the two operators cannot be regrouped freely.
    if (operatorType != operator.getNode().getElementType()) {
      // When both expressions have the same class, the left operand is wrapped in parentheses so
      // it stays one term after moving right, e.g. left a-b with operator + and right c gives
      // c+(a-b).
      if (left.getClass() == expressionToFlip.getClass()) {
        String text = right.getText() + flippedOperatorText(operator) + "(" + left.getText() + ")";
        expressionToFlip.replace(GoElementFactory.createExpression(project, text));
        return;
      }
      simpleFlip(project, expressionToFlip, operator, left, right);
      return;
    }

    // (a op b) op c -> a op c op b
    GoExpression rightLeft = leftExpression.getRight();
    // A left operand without a right side cannot be regrouped, so the plain swap is used instead.
    if (rightLeft == null) { simpleFlip(project, expressionToFlip, operator, left, right); return; }
    GoExpression leftLeft = leftExpression.getLeft();
    String operatorReplacement = operator.getText();
    // The operator is reused without mirroring and the operands are joined without spaces, so
    // a+b+c becomes a+c+b, with the outer right operand placed between the inner ones.
    String flippedText = leftLeft.getText() + operatorReplacement + right.getText() + operatorReplacement + rightLeft.getText();
    expressionToFlip.replace(GoElementFactory.createExpression(project, flippedText));
  }

  private static void simpleFlip(@NotNull Project project, @NotNull GoBinaryExpr expressionToFlip, @NotNull PsiElement operator,
                                 @NotNull PsiElement left, @NotNull PsiElement right) {
    // Builds right, mirrored operator and left as text and replaces the whole expression with the
    // parsed result; an operator with no mirror, such as ==, keeps its own text.
    String text = right.getText() + flippedOperatorText(operator) + left.getText();
    expressionToFlip.replace(GoElementFactory.createExpression(project, text));
  }

  @Nullable
  private static GoBinaryExpr binaryExpression(@NotNull PsiElement element) {
    // Looks for the nearest ancestor that is a binary expression, statement or function literal;
    // the cast keeps only the binary case, so finding a statement or function literal first yields
    // null and the intention is not offered.
    PsiElement parent = PsiTreeUtil.getParentOfType(element, GoBinaryExpr.class, GoStatement.class, GoFunctionLit.class);
    return ObjectUtils.tryCast(parent, GoBinaryExpr.class);
  }

  @NotNull
  private static String flippedOperatorText(@NotNull PsiElement operator) {
    IElementType type = operator.getNode().getElementType();
    // Only the four ordering comparisons are mirrored; every other operator is returned unchanged.
    if (GoTypes.LESS.equals(type)) return ">";
    if (GoTypes.LESS_OR_EQUAL.equals(type)) return ">=";
    if (GoTypes.GREATER.equals(type)) return "<";
    if (GoTypes.GREATER_OR_EQUAL.equals(type)) return "<=";
    return operator.getText();
  }

  @NotNull
  private static String intentionName(@NotNull PsiElement operator) {
    // Operators in the asymmetric arithmetic set are labelled as changing semantics, e.g. "Flip
    // '-' (changes semantics)".
    if (GoTokenSets.ASYMMETRIC_ARITHMETIC_OPERATORS.contains(operator.getNode().getElementType())) {
      return String.format("Flip '%s' (changes semantics)", operator.getText());
    }
    else {
      String flippedOperatorText = flippedOperatorText(operator);
      String operatorText = operator.getText();
      // A mirrored comparison shows both operators, e.g. "Flip '<' to '>'", while an unchanged
      // operator shows just one, e.g. "Flip '=='".
      return flippedOperatorText.equals(operatorText) ? String.format("Flip '%s'", operatorText) 
                                                      : String.format("Flip '%s' to '%s'", operatorText, flippedOperatorText);
    }
  }
}
