/*
 * Base for two-operand expressions, whose left operand, right operand and operator token may each
 * be null.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoBinaryExpr extends GoExpression {
  @Nullable
  GoExpression getLeft();

  @Nullable
  GoExpression getRight();

  @Nullable
  PsiElement getOperator();
}
