// Host stand-in (stubs/): an intention on the element at the caret (or, failing that, just before it).
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

public abstract class PsiElementBaseIntentionAction extends BaseIntentionAction {
  public abstract void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException;
  public abstract boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element);

  /**
   * Unlike the platform class, this stub does not check that the file can be modified before
   * looking for an element at the caret.
   */
  @Override public final boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    return editor != null && file != null && getElement(project, editor, file) != null;
  }

  @Override public final void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    PsiElement element = getElement(project, editor, file);
    if (element != null) invoke(project, editor, element);
  }

  private PsiElement getElement(Project project, Editor editor, PsiFile file) {
    int offset = editor.getCaretModel().getOffset();
    PsiElement element = file.findElementAt(offset);
    if (element != null && isAvailable(project, editor, element)) return element;
    PsiElement before = offset > 0 ? file.findElementAt(offset - 1) : null;
    return before != null && before != element && isAvailable(project, editor, before) ? before : null;
  }
}
