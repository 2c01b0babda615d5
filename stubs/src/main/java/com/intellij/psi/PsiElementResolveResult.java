// Host stand-in (stubs/): a resolve result holding an element.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public class PsiElementResolveResult implements ResolveResult {
  private final PsiElement myElement;

  public PsiElementResolveResult(@NotNull PsiElement element) { myElement = element; }

  @NotNull @Override public PsiElement getElement() { return myElement; }
}
