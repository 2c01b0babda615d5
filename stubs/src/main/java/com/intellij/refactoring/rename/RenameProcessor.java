// Host stand-in (stubs/): renames a named element and the references to it in its use scope.
package com.intellij.refactoring.rename;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

public class RenameProcessor extends BaseRefactoringProcessor {
  private final PsiElement myElement;
  private final String myNewName;

  /** The stand-in renames references only: occurrences in comments and other text are not searched. */
  public RenameProcessor(@NotNull Project project, @NotNull PsiElement element, @NotNull String newName, boolean searchInComments,
                         boolean searchTextOccurrences) {
    super(project);
    myElement = element;
    myNewName = newName;
  }

  @Override protected UsageInfo @NotNull [] findUsages() {
    return ReferencesSearch.search(myElement, myElement.getUseScope()).findAll().stream().map(UsageInfo::new).toArray(UsageInfo[]::new);
  }

  /** The references first, while the element still has its old name. */
  @Override protected void performRefactoring(UsageInfo @NotNull [] usages) {
    if (!(myElement instanceof PsiNamedElement)) throw new IncorrectOperationException("Cannot rename " + myElement);
    for (UsageInfo usage : usages) RenameUtil.rename(usage, myNewName);
    ((PsiNamedElement)myElement).setName(myNewName);
  }

  @NotNull @Override protected String getCommandName() { return "Rename to " + myNewName; }
}
