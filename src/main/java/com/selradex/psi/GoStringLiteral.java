package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoStringLiteral extends GoExpression {
  @Nullable PsiElement getString();
  @Nullable PsiElement getRawString();
}
