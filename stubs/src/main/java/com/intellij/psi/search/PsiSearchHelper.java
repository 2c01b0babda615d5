// Host stand-in (stubs/): search questions answered from the word index: where an element may be
// used, and whether searching for a name is cheap.
package com.intellij.psi.search;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.cache.impl.id.IdIndex;
import com.intellij.psi.impl.cache.impl.id.IdIndexEntry;
import com.intellij.util.indexing.FileBasedIndex;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiSearchHelper {
  /** More files than this with the word in their code make a search expensive. */
  private static final int FEW_FILES = 10;

  public enum SearchCostResult { ZERO_OCCURRENCES, FEW_OCCURRENCES, TOO_MANY_OCCURRENCES }

  @NotNull public static PsiSearchHelper getInstance(@NotNull Project project) { return project.getService(PsiSearchHelper.class); }

  @NotNull public SearchScope getUseScope(@NotNull PsiElement element) { return element.getUseScope(); }

  @NotNull
  public SearchCostResult isCheapEnoughToSearch(@NotNull String name, @NotNull GlobalSearchScope scope, @Nullable PsiFile fileToIgnoreOccurrencesIn,
                                                @Nullable ProgressIndicator progress) {
    VirtualFile ignored = fileToIgnoreOccurrencesIn != null ? fileToIgnoreOccurrencesIn.getVirtualFile() : null;
    int[] files = {0};
    FileBasedIndex.getInstance().processValues(IdIndex.NAME, new IdIndexEntry(name, true), null, (file, mask) -> {
      if ((mask & UsageSearchContext.IN_CODE) != 0 && !file.equals(ignored)) files[0]++;
      return files[0] <= FEW_FILES;
    }, scope);
    return files[0] == 0 ? SearchCostResult.ZERO_OCCURRENCES : files[0] <= FEW_FILES ? SearchCostResult.FEW_OCCURRENCES : SearchCostResult.TOO_MANY_OCCURRENCES;
  }
}
