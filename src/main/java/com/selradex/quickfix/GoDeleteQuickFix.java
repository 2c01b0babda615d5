package com.selradex.quickfix;

import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes the token the problem is reported on, if it is of the given type.
 */
public class GoDeleteQuickFix extends LocalQuickFixBase {
  @NotNull private final IElementType myType;

  public GoDeleteQuickFix(@NotNull String name, @NotNull IElementType type) {
    super(name, "Delete");
    myType = type;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getStartElement();
    if (element != null && element.isValid() && PsiUtilCore.getElementType(element) == myType) element.delete();
  }
}
