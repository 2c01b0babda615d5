/*
 * Builds negated expressions as text and reparses that text through the element factory, so
 * callers get new expression elements and the original stays untouched. negate goes through
 * negatedText, which may recurse into the operands of && and ||. Anything it cannot flip falls
 * back to trivialNegatedText. operand and wrapLogicalExpressionInParens add the parentheses that
 * the new text or its new parent needs.
 */
package com.selradex.intentions.negate;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/**
 * Negation of boolean expressions: comparisons get the opposite operator, && and || follow De
 * Morgan's laws, anything else gets a '!'.
 */
public class GoBooleanExpressionUtil {
  /**
   * Maps each comparison and logical operator token to the operator of its negation; for example
   * LESS maps to >= because !(a < b) equals a >= b. Arithmetic operators are absent, so
   * negateOperator gives null for them.
   */
  private static final Map<IElementType, String> NEGATED_OPERATORS = Map.of(
    GoTypes.EQ, "!=", GoTypes.NOT_EQ, "==", GoTypes.LESS, ">=", GoTypes.GREATER_OR_EQUAL, "<",
    GoTypes.GREATER, "<=", GoTypes.LESS_OR_EQUAL, ">", GoTypes.COND_AND, "||", GoTypes.COND_OR, "&&");

  private GoBooleanExpressionUtil() {
  }

  @Nullable
  public static IElementType getOperatorType(@NotNull GoBinaryExpr expression) {
    PsiElement operator = expression.getOperator();
    // An expression with no operator element yields null, which negateOperator passes through.
    return operator != null ? operator.getNode().getElementType() : null;
  }

  @Nullable
  public static String negateOperator(@Nullable IElementType operatorType) {
    return operatorType != null ? NEGATED_OPERATORS.get(operatorType) : null;
  }

  /**
   * A comparison or a logical && or ||.
   */
  public static boolean isBooleanBinaryExpr(@Nullable PsiElement element) {
    return element instanceof GoConditionalExpr || isLogicalBinaryExpr(element);
  }

  public static boolean isLogicalBinaryExpr(@Nullable PsiElement element) {
    return element instanceof GoAndExpr || element instanceof GoOrExpr;
  }

  /**
   * The negation of the expression; with recursive, the operands of && and || are negated the
   * same way instead of getting a '!'.
   */
  @NotNull
  public static GoExpression negate(@NotNull GoExpression expression, boolean recursive) {
    return GoElementFactory.createExpression(expression.getProject(), negatedText(expression, recursive));
  }

  @NotNull
  private static String negatedText(@NotNull GoExpression expression, boolean recursive) {
    // The checks below look inside any enclosing parentheses, while the fallback at the end still
    // uses the expression as given.
    GoExpression e = GoPsiImplUtil.unwrapParentheses(expression);
    // A leading '!' is removed: !ok negates to ok.
    if (e instanceof GoUnaryExpr && ((GoUnaryExpr)e).getNot() != null && ((GoUnaryExpr)e).getExpression() != null) {
      return ((GoUnaryExpr)e).getExpression().getText();
    }
    if (e instanceof GoBinaryExpr && isBooleanBinaryExpr(e)) {
      GoBinaryExpr binary = (GoBinaryExpr)e;
      String operator = negateOperator(getOperatorType(binary));
      GoExpression left = binary.getLeft(), right = binary.getRight();
      // If the operator or an operand is missing, as in a half-typed a <, the whole expression
      // gets a '!' instead.
      if (operator != null && left != null && right != null) {
        if (!isLogicalBinaryExpr(binary)) return left.getText() + " " + operator + " " + right.getText();
        // Without recursion each operand only gets or loses a '!': a && !b becomes !a || b.
        String leftText = recursive ? negatedText(left, true) : trivialNegatedText(left);
        String rightText = recursive ? negatedText(right, true) : trivialNegatedText(right);
        return operand(leftText, operator, recursive && isLogicalBinaryExpr(GoPsiImplUtil.unwrapParentheses(left))) + " " + operator + " " +
               operand(rightText, operator, recursive && isLogicalBinaryExpr(GoPsiImplUtil.unwrapParentheses(right)));
      }
    }
    return trivialNegatedText(expression);
  }

  /**
   * An operand of the new && or ||: a negated || inside && needs parentheses.
   */
  @NotNull
  private static String operand(@NotNull String text, @NotNull String operator, boolean negatedLogical) {
    // Under || no parentheses are needed because && binds tighter: negating a && (b || c)
    // recursively gives !a || !b && !c, while a || (b && c) gives !a && (!b || !c).
    return negatedLogical && operator.equals("&&") ? "(" + text + ")" : text;
  }

  /**
   * The expression with a '!' before it, or without the one it has.
   */
  @NotNull
  public static GoExpression trivialNegate(@NotNull GoExpression expression) {
    return GoElementFactory.createExpression(expression.getProject(), trivialNegatedText(expression));
  }

  @NotNull
  private static String trivialNegatedText(@NotNull GoExpression expression) {
    if (expression instanceof GoUnaryExpr && ((GoUnaryExpr)expression).getNot() != null && ((GoUnaryExpr)expression).getExpression() != null) {
      return ((GoUnaryExpr)expression).getExpression().getText();
    }
    // These forms bind tighter than any binary operator, so they take a bare '!'; anything else is
    // wrapped, so a + b becomes !(a + b).
    boolean simple = expression instanceof GoReferenceExpression || expression instanceof GoCallExpr || expression instanceof GoParenthesesExpr ||
                     expression instanceof GoLiteral || expression instanceof GoIndexOrSliceExpr || expression instanceof GoUnaryExpr;
    return simple ? "!" + expression.getText() : "!(" + expression.getText() + ")";
  }

  /**
   * The expression in parentheses when its new parent would otherwise bind its operands
   * differently: a && or || below a unary or another binary operator.
   */
  @NotNull
  public static GoExpression wrapLogicalExpressionInParens(@NotNull GoExpression expression, @Nullable PsiElement parent) {
    // Only binary expressions are wrapped: always under a unary operator, and under a binary one
    // only when the parent binds tighter. For example, a || b (level 1) placed as an operand of &&
    // (level 2) becomes (a || b).
    boolean needsParens = expression instanceof GoBinaryExpr &&
                          (parent instanceof GoUnaryExpr || parent instanceof GoBinaryExpr &&
                                                            precedence(parent) > precedence(expression));
    return needsParens ? GoElementFactory.createExpression(expression.getProject(), "(" + expression.getText() + ")") : expression;
  }

  /**
   * Higher numbers bind tighter: || lowest, then &&, comparisons and additive operators; every
   * other element, multiplicative ones included, counts as 5.
   */
  private static int precedence(@NotNull PsiElement expression) {
    if (expression instanceof GoOrExpr) return 1;
    if (expression instanceof GoAndExpr) return 2;
    if (expression instanceof GoConditionalExpr) return 3;
    if (expression instanceof GoAddExpr) return 4;
    return 5;
  }
}
