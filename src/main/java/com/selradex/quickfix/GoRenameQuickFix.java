/*
 * Hands the element to the platform's rename handler, which does the renaming. The label shows the
 * element's current name.
 */
package com.selradex.quickfix;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.RefactoringActionHandlerFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts the rename refactoring of the element, which asks for the new name.
 */
public class GoRenameQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public GoRenameQuickFix(@NotNull PsiNamedElement element) {
    super(element);
  }

  @NotNull
  @Override
  public String getText() {
    PsiElement element = getStartElement();
    // Once the element is gone or invalid, the label falls back to plain "Rename".
    return element instanceof PsiNamedElement && element.isValid() ? "Rename '" + ((PsiNamedElement)element).getName() + "'" : getFamilyName();
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return "Rename";
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // No data context is passed; the one-element array alone tells the handler what to rename.
    RefactoringActionHandlerFactory.getInstance().createRenameHandler().invoke(project, new PsiElement[]{startElement}, null);
  }

  /** The refactoring makes its own write actions after asking for the name. */
  @Override
  public boolean startInWriteAction() {
    return false;
  }
}
