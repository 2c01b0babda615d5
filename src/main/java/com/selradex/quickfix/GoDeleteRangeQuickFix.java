/*
 * Deletes a run of siblings from the first element given to the last, both included. The label
 * comes from the caller and the family name is always "Delete".
 */
package com.selradex.quickfix;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Deletes the siblings from the first element to the last one, both included.
 */
public class GoDeleteRangeQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * Text shown for the fix; the family name does not change with it.
   */
  @NotNull private final String myName;

  public GoDeleteRangeQuickFix(@NotNull PsiElement first, @NotNull PsiElement last, @NotNull String name) {
    super(first, last);
    myName = name;
  }

  @NotNull
  @Override
  public String getText() {
    return myName;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return "Delete";
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // deleteChildRange works on the children of one parent, so the fix is offered only while both
    // ends are still siblings.
    return startElement.getParent() == endElement.getParent();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // Removes both ends and every sibling between them in a single call.
    startElement.getParent().deleteChildRange(startElement, endElement);
  }
}
