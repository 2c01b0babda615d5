// Host stand-in (stubs/): a visitor of PSI elements.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiElementVisitor {
  public static final PsiElementVisitor EMPTY_VISITOR = new PsiElementVisitor() {};

  public void visitElement(@NotNull PsiElement element) {}
  public void visitFile(@NotNull PsiFile file) { visitElement(file); }
  public void visitWhiteSpace(@NotNull PsiWhiteSpace space) { visitElement(space); }
  public void visitComment(@NotNull PsiComment comment) { visitElement(comment); }
  public void visitErrorElement(@NotNull PsiErrorElement element) { visitElement(element); }
}
