package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.Nullable;

/**
 * An element that names another one.
 */
public interface GoResolvable extends PsiElement {
  /**
   * The target of the element's reference, if it has one.
   */
  @Nullable
  default PsiElement resolve() {
    PsiReference reference = getReference();
    return reference != null ? reference.resolve() : null;
  }

  /**
   * The identifier that names the target.
   */
  @Nullable
  PsiElement getIdentifier();
}
