package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoReferenceExpressionBase extends GoCompositeElement, GoResolvable {
  @Nullable
  PsiElement getIdentifier();

  @Nullable
  PsiElement getQualifier();

  /**
   * The qualifier when it names something (as "fmt" in "fmt.Println"), else null.
   */
  @Nullable
  default GoResolvable getResolvableQualifier() {
    return getQualifier() instanceof GoResolvable ? (GoResolvable)getQualifier() : null;
  }
}
