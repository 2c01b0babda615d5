package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoImportSpec extends GoNamedElement {
  @Nullable PsiElement getDot();
  @Nullable GoStringLiteral getStringLiteral();
  @Nullable String getAlias();
  @Nullable String getPath();
  boolean isDot();
}
