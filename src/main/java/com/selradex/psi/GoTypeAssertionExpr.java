package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoTypeAssertionExpr extends GoExpression {
  @Nullable GoExpression getExpression();
  @Nullable PsiElement getDot();
  @Nullable GoType getType_();
}
