// Host stand-in (stubs/): a quick fix on a range of elements that is also offered as an intention; as
// an intention it runs with the editor.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the fix as an intention on the start and end elements, skipping when either is gone;
 * isAvailable ignores the given file and uses the start element's.
 */
public abstract class LocalQuickFixAndIntentionActionOnPsiElement extends LocalQuickFixOnPsiElement implements IntentionAction {
  protected LocalQuickFixAndIntentionActionOnPsiElement(@Nullable PsiElement element) { super(element); }

  @Override public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) { return isAvailable(); }

  @Override public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    PsiElement start = getStartElement();
    PsiElement end = getEndElement();
    if (start != null && end != null) invoke(project, file, editor, start, end);
  }

  @Override public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    invoke(project, file, null, startElement, endElement);
  }

  public abstract void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                              @NotNull PsiElement startElement, @NotNull PsiElement endElement);

  @Override public boolean startInWriteAction() { return true; }

  protected LocalQuickFixAndIntentionActionOnPsiElement(@NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    super(startElement, endElement);
  }
}
