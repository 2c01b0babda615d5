/*
 * An index or slice expression such as a[i] or a[lo:hi:max]: the operand, brackets and inner
 * expressions; getIndices groups them into a Trinity.
 */
package com.selradex.psi;

import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoIndexOrSliceExpr extends GoExpression {
  @Nullable PsiElement getLbrack();
  @Nullable PsiElement getRbrack();
  @NotNull List<GoExpression> getExpressionList();
  @Nullable GoExpression getExpression();
  @Nullable Trinity<GoExpression, GoExpression, GoExpression> getIndices();
}
