// Host stand-in (stubs/): a named element whose name is one identifier in it.
package com.intellij.psi;

public interface PsiNameIdentifierOwner extends PsiNamedElement {
  PsiElement getNameIdentifier();
}
