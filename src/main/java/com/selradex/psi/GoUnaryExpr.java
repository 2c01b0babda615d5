/*
 * A unary expression: an operand and its operator token. The operator is exposed both through one
 * getter per operator kind and through getOperator.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoUnaryExpr extends GoExpression {
  @Nullable GoExpression getExpression();
  @Nullable PsiElement getArrow();
  @Nullable PsiElement getBitAnd();
  @Nullable PsiElement getBitXor();
  @Nullable PsiElement getMinus();
  @Nullable PsiElement getMul();
  @Nullable PsiElement getNot();
  @Nullable PsiElement getPlus();
  @Nullable PsiElement getOperator();
}
