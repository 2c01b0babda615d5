// Host stand-in (stubs/): a reference from a range of an element to what it names.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  @NotNull PsiElement getElement();
  @NotNull TextRange getRangeInElement();
  PsiElement resolve();
  @NotNull String getCanonicalText();
  PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException;
  boolean isReferenceTo(@NotNull PsiElement element);
}
