/*
 * An expression in parentheses: both parenthesis tokens and the expression inside them.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoParenthesesExpr extends GoExpression {
  @Nullable PsiElement getLparen();
  @Nullable PsiElement getRparen();
  @Nullable GoExpression getExpression();
}
