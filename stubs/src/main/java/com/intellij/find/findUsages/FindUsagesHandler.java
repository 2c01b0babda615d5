// Host stand-in (stubs/): finds the usages of one element: its options dialog and the search, by
// default the references ReferencesSearch finds in the options' scope.
package com.intellij.find.findUsages;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FindUsagesHandler {
  /** The handler of a search that was cancelled: it finds nothing. */
  public static final FindUsagesHandler NULL_HANDLER = new FindUsagesHandler();

  private final PsiElement myPsiElement;

  protected FindUsagesHandler(@NotNull PsiElement psiElement) { myPsiElement = psiElement; }

  private FindUsagesHandler() { myPsiElement = null; }

  @NotNull public PsiElement getPsiElement() { return myPsiElement; }
  @NotNull public Project getProject() { return myPsiElement.getProject(); }

  @NotNull public FindUsagesOptions getFindUsagesOptions(@Nullable DataContext dataContext) { return new FindUsagesOptions(getProject()); }

  @NotNull public AbstractFindUsagesDialog getFindUsagesDialog(boolean isSingleFile, boolean toShowInNewTab, boolean mustOpenInNewTab) {
    return new AbstractFindUsagesDialog(getProject(), getFindUsagesOptions(null), toShowInNewTab, mustOpenInNewTab, isSingleFile) {};
  }

  /** False when the processor asked to stop. */
  public boolean processElementUsages(@NotNull PsiElement element, @NotNull Processor<UsageInfo> processor, @NotNull FindUsagesOptions options) {
    if (this == NULL_HANDLER || !options.isUsages) return true;
    return ReferencesSearch.search(new ReferencesSearch.SearchParameters(element, options.searchScope, false, options.fastTrack))
      .forEach(reference -> processor.process(new UsageInfo(reference)));
  }
}
