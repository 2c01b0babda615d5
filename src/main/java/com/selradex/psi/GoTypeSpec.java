package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoTypeSpec extends GoNamedElement {
  @Nullable PsiElement getAssign();
  @Nullable GoSpecType getSpecType();
  boolean isTypeAlias();
}
