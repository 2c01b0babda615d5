package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoTypeAssertionExpr extends GoExpression {
  @Nullable GoExpression getExpression();
  @Nullable PsiElement getDot();
  /** The keyword of the form "x.(type)", which only a type switch may use. */
  @Nullable PsiElement getType_();
  /** The asserted type. */
  @Nullable GoType getType();
}
