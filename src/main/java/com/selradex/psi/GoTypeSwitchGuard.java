/*
 * The guard of a type switch, as in v := x.(type): an optional variable, the := token, the
 * switched expression, and the dot, parentheses and type keyword.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoTypeSwitchGuard extends GoCompositeElement {
  @Nullable GoVarDefinition getVarDefinition();
  @Nullable PsiElement getVarAssign();
  @Nullable GoExpression getExpression();
  @Nullable PsiElement getDot();
  @Nullable PsiElement getLparen();
  @Nullable PsiElement getType_();
  @Nullable PsiElement getRparen();
}
