/*
 * Type node covering both arrays and slices, with nullable bracket, triple-dot, expression and
 * inner type parts; isArray tells which form it is.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoArrayOrSliceType extends GoType {
  @Nullable PsiElement getLbrack();
  @Nullable PsiElement getRbrack();
  @Nullable PsiElement getTripleDot();
  @Nullable GoExpression getExpression();
  @Nullable GoType getType();
  boolean isArray();
}
