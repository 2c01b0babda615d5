// Host stand-in (stubs/): search questions answered from the word index: where an element may be
// used, and whether searching for a name is cheap.
package com.intellij.psi.search;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.cache.impl.id.IdIndex;
import com.intellij.psi.impl.cache.impl.id.IdIndexEntry;
import com.intellij.util.indexing.FileBasedIndex;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

  /**
   * Each whole-word occurrence of the text in the files of the scope whose word index has it in the
   * context given, handed to the processor with the elements above it up to the file.
   */
  public boolean processElementsWithWord(@NotNull TextOccurenceProcessor processor, @NotNull SearchScope scope, @NotNull String text,
                                         short searchContext, boolean caseSensitive) {
    GlobalSearchScope filter = scope instanceof GlobalSearchScope ? (GlobalSearchScope)scope : GlobalSearchScope.of(scope::contains);
    List<VirtualFile> files = new ArrayList<>();
    FileBasedIndex.getInstance().processValues(IdIndex.NAME, new IdIndexEntry(text, caseSensitive), null, (file, mask) -> {
      if ((mask & searchContext) != 0) files.add(file);
      return true;
    }, filter);
    Pattern word = Pattern.compile("(?<![\\p{L}\\p{Nd}_])" + Pattern.quote(text) + "(?![\\p{L}\\p{Nd}_])", caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
    for (VirtualFile virtualFile : files) {
      PsiFile file = virtualFile.isValid() ? PsiManager.getInstance(myProject).findFile(virtualFile) : null;
      if (file == null) continue;
      Matcher matcher = word.matcher(file.getText());
      while (matcher.find()) {
        int offset = matcher.start();
        for (PsiElement element = file.findElementAt(offset); element != null; element = element.getParent()) {
          if (!processor.execute(element, offset - element.getTextRange().getStartOffset())) return false;
          if (element == file) break;
        }
      }
    }
    return true;
  }

  private final Project myProject;

  public PsiSearchHelper(@NotNull Project project) { myProject = project; }
}
