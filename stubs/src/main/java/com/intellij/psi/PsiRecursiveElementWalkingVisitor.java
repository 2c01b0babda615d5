// Host stand-in (stubs/): visits an element and everything below it until stopWalking() is called.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiRecursiveElementWalkingVisitor extends PsiElementVisitor {
  private boolean myStopped;

  @Override public void visitElement(@NotNull PsiElement element) {
    for (PsiElement c = element.getFirstChild(); c != null && !myStopped; c = c.getNextSibling()) c.accept(this);
  }

  public void stopWalking() { myStopped = true; }
}
