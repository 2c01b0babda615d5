package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoReferenceExpressionBase extends GoCompositeElement, GoResolvable {
  @Nullable
  PsiElement getIdentifier();

  @Nullable
  PsiElement getQualifier();
}
