/*
 * Deletes one token of the expected type at the problem, together with the whitespace after it
 * when that whitespace stays on the same line.
 */
package com.selradex.quickfix;

import com.intellij.codeInspection.LocalQuickFixBase;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import org.jetbrains.annotations.NotNull;

/**
 * Deletes the token of the given type that the problem is on, with the spaces after it on its line.
 */
public class GoDeleteQuickFix extends LocalQuickFixBase {
  private final IElementType myElementType;

  public GoDeleteQuickFix(@NotNull String name, @NotNull IElementType elementType) {
    super(name);
    myElementType = elementType;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // The type check keeps the fix from deleting some other token when the descriptor no longer
    // points at the expected one.
    if (element == null || !element.isValid() || PsiUtilCore.getElementType(element) != myElementType) return;
    PsiElement next = element.getNextSibling();
    // Whitespace that holds a newline is kept, so the next line does not join this one.
    if (next instanceof PsiWhiteSpace && !next.textContains('\n')) element.getParent().deleteChildRange(element, next);
    else element.delete();
  }
}
