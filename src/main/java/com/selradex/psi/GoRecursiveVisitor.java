package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/**
 * A Go visitor that goes on into the composite children of each composite element and file.
 */
public class GoRecursiveVisitor extends GoVisitor {
  @Override
  public void visitCompositeElement(@NotNull GoCompositeElement o) {
    super.visitCompositeElement(o);
    for (PsiElement child : o.getChildren()) child.accept(this);
  }

  @Override
  public void visitFile(@NotNull PsiFile file) {
    super.visitFile(file);
    for (PsiElement child : file.getChildren()) child.accept(this);
  }
}
