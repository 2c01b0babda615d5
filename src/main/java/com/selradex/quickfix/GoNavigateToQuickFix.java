/*
 * Offers to move the caret to a related element. The label is "Navigate to" followed by the given
 * description.
 */
package com.selradex.quickfix;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Moves to another element the problem is about, such as the first of two duplicates.
 */
public class GoNavigateToQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * The words that follow "Navigate to" in the label.
   */
  private final String myDescription;

  public GoNavigateToQuickFix(@NotNull PsiElement target, @NotNull String description) {
    super(target);
    myDescription = description;
  }

  @NotNull
  @Override
  public String getText() {
    return "Navigate to " + myDescription;
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return "Navigate to element";
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // Moves only when the element can still be navigated to; passing true asks the editor to take
    // focus.
    if (startElement instanceof Navigatable && ((Navigatable)startElement).canNavigate()) ((Navigatable)startElement).navigate(true);
  }

  @Override
  public boolean startInWriteAction() {
    // Navigation changes no code, so the fix runs outside a write action.
    return false;
  }
}
