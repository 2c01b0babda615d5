/*
 * A type conversion T(x): the target type, both parentheses and the converted expression.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoConversionExpr extends GoExpression {
  @Nullable GoType getType();
  @Nullable PsiElement getLparen();
  @Nullable PsiElement getRparen();
  @Nullable GoExpression getExpression();
}
