/*
 * Argument list variant that can hold a type among its arguments, with nullable paren, triple-dot
 * and type parts and a non-null expression list.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoBuiltinArgumentList extends GoCompositeElement {
  @Nullable PsiElement getLparen();
  @Nullable PsiElement getRparen();
  @Nullable PsiElement getTripleDot();
  @Nullable GoType getType();
  @NotNull List<GoExpression> getExpressionList();
}
