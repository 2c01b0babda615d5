package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoChannelType extends GoType {
  @Nullable PsiElement getChan();
  @Nullable PsiElement getArrow();
  @Nullable GoType getType();
}
