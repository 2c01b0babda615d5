// Host stand-in (stubs/): the Inline refactoring: the declaration at the caret, or the one the
// reference there resolves to, goes to the first registered inline handler of its language that can
// inline it.
package com.intellij.refactoring.inline;

import com.intellij.lang.refactoring.InlineActionHandler;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import org.jetbrains.annotations.NotNull;

public class InlineRefactoringActionHandler implements RefactoringActionHandler {
  private static final ExtensionPointName<InlineActionHandler> EP_NAME = ExtensionPointName.create("com.intellij.inlineActionHandler");

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    int offset = editor.getCaretModel().getOffset();
    PsiReference reference = file.findReferenceAt(offset);
    PsiElement element = reference != null ? reference.resolve() : PsiTreeUtil.getParentOfType(file.findElementAt(offset), PsiNameIdentifierOwner.class);
    for (InlineActionHandler handler : EP_NAME.getExtensionList()) {
      if (element != null && handler.isEnabledForLanguage(element.getLanguage()) && handler.canInlineElement(element)) {
        handler.inlineElement(project, editor, element);
        return;
      }
    }
    // This hint is reached without the platform's fallback to the language's InlineHandler being
    // tried first.
    CommonRefactoringUtil.showErrorHint(project, editor, RefactoringBundle.getCannotRefactorMessage("Nothing to inline at the caret."), "Inline", null);
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
    for (InlineActionHandler handler : EP_NAME.getExtensionList()) {
      if (elements.length == 1 && handler.isEnabledForLanguage(elements[0].getLanguage()) && handler.canInlineElement(elements[0])) {
        handler.inlineElement(project, null, elements[0]);
        return;
      }
    }
  }
}
