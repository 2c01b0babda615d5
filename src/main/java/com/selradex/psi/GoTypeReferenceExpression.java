package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoTypeReferenceExpression extends GoReferenceExpressionBase, GoQualifier {
  @Nullable PsiElement getIdentifier();
  @Nullable GoTypeReferenceExpression getQualifier();
}
