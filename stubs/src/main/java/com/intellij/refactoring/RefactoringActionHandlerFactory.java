// Host stand-in (stubs/): the host's own refactoring handlers.
package com.intellij.refactoring;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.PresetAnswers;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.RenameProcessor;
import org.jetbrains.annotations.NotNull;

import javax.swing.JOptionPane;

public class RefactoringActionHandlerFactory {
  @NotNull public static RefactoringActionHandlerFactory getInstance() {
    return ApplicationManager.getApplication().getService(RefactoringActionHandlerFactory.class);
  }

  /**
   * Renames a named element and its references. The new name is asked for; without a person to ask it
   * is the name preset in PresetAnswers, else the old name, which leaves everything as it is.
   */
  @NotNull public RefactoringActionHandler createRenameHandler() {
    return new RefactoringActionHandler() {
      @Override public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
        int offset = editor.getCaretModel().getOffset();
        PsiReference reference = file.findReferenceAt(offset);
        PsiElement target = reference != null ? reference.resolve() : PsiTreeUtil.getParentOfType(file.findElementAt(offset), PsiNamedElement.class);
        if (target != null) invoke(project, new PsiElement[]{target}, dataContext);
      }

      @Override public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
        if (elements.length != 1 || !(elements[0] instanceof PsiNamedElement)) return;
        String oldName = ((PsiNamedElement)elements[0]).getName();
        // Outside interactive mode the name comes from PresetAnswers, with the old name as the
        // default, and a cancelled dialog gives null; IntelliJ Platform's own rename opens its
        // rename dialog or in-place rename instead.
        String newName = PresetAnswers.isInteractive()
                         ? JOptionPane.showInputDialog(null, "Rename '" + oldName + "' to:", oldName)
                         : PresetAnswers.next(String.class, oldName);
        // Every rename request prints the old and new names to standard output, which the
        // platform's handler does not do.
        System.out.println("[Rename] " + oldName + " -> " + newName);
        if (newName != null && !newName.equals(oldName)) new RenameProcessor(project, elements[0], newName, false, false).run();
      }
    };
  }
}
