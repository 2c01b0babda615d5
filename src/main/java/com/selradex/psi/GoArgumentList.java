/*
 * Argument list node with nullable paren and triple-dot tokens, a non-null expression list that is
 * empty rather than null, and an isVariadic flag.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoArgumentList extends GoCompositeElement {
  @Nullable PsiElement getLparen();
  @Nullable PsiElement getRparen();
  @Nullable PsiElement getTripleDot();
  @NotNull List<GoExpression> getExpressionList();
  boolean isVariadic();
}
