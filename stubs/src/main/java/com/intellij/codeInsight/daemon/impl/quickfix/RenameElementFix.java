// Host stand-in (stubs/): a fix that renames an element to a given name. The references renamed
// with it are those in the files of the element's directory (its package), which is where the
// names this host renames (unexported Go names) can be used.
package com.intellij.codeInsight.daemon.impl.quickfix;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public class RenameElementFix implements LocalQuickFix, IntentionAction {
  private final PsiNamedElement myElement;
  private final String myNewName;
  private final String myText;

  public RenameElementFix(@NotNull PsiNamedElement element, @NotNull String newName, @NotNull String text) {
    myElement = element;
    myNewName = newName;
    myText = text;
  }

  @NotNull @Override public String getText() { return myText; }
  @NotNull @Override public String getName() { return myText; }
  @NotNull @Override public String getFamilyName() { return "Rename element"; }

  @Override public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) { return myElement.isValid(); }

  @Override public void invoke(@NotNull Project project, Editor editor, PsiFile file) { rename(); }

  @Override public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) { rename(); }

  private void rename() {
    if (!myElement.isValid()) return;
    PsiFile file = myElement.getContainingFile();
    PsiDirectory directory = file == null ? null : file.getContainingDirectory();
    PsiFile[] files = directory != null ? directory.getFiles() : file != null ? new PsiFile[]{file} : PsiFile.EMPTY_ARRAY;
    Collection<PsiReference> references = ReferencesSearch.search(myElement, new LocalSearchScope(files, null, false)).findAll();
    for (PsiReference reference : references) reference.handleElementRename(myNewName);
    myElement.setName(myNewName);
  }
}
