// Host stand-in (stubs/): the Move refactoring: the registered move handlers are asked about the
// element at the caret and then each of its parents; the first that takes one moves it.
package com.intellij.refactoring.move;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import org.jetbrains.annotations.NotNull;

public class MoveHandler implements RefactoringActionHandler {
  private static final ExtensionPointName<MoveHandlerDelegate> EP_NAME = ExtensionPointName.create("com.intellij.refactoring.moveHandler");

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    int offset = editor.getCaretModel().getOffset();
    PsiReference reference = file.findReferenceAt(offset);
    for (PsiElement element = file.findElementAt(offset); element != null && element != file; element = element.getParent()) {
      for (MoveHandlerDelegate delegate : EP_NAME.getExtensionList()) {
        if (delegate.tryToMove(element, project, dataContext, reference, editor)) return;
      }
    }
    CommonRefactoringUtil.showErrorHint(project, editor, RefactoringBundle.getCannotRefactorMessage("Nothing to move at the caret."), "Move", null);
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
    for (MoveHandlerDelegate delegate : EP_NAME.getExtensionList()) {
      // The target container and callback are always null here, whereas the platform takes the
      // target container from the data context.
      if (delegate.canMove(elements, null, null)) {
        delegate.doMove(project, elements, null, null);
        return;
      }
    }
  }
}
