package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoAnonymousFieldDefinition extends GoNamedElement {
  @Nullable GoType getType();
  @Nullable PsiElement getIdentifier();
  @Nullable GoTypeReferenceExpression getTypeReferenceExpression();
}
