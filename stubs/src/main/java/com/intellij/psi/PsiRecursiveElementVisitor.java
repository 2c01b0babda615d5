// Host stand-in (stubs/): visits an element and everything below it.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiRecursiveElementVisitor extends PsiElementVisitor {
  @Override public void visitElement(@NotNull PsiElement element) { element.acceptChildren(this); }
}
