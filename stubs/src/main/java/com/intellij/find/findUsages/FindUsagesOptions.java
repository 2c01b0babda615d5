// Host stand-in (stubs/): what a find-usages run searches for, and where.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import org.jetbrains.annotations.NotNull;

public class FindUsagesOptions {
  @NotNull public SearchScope searchScope;
  /** Whether references to the element are searched. */
  public boolean isUsages = true;
  /** The host's collector of extra search requests; the stand-in searches at once and leaves it null. */
  public Object fastTrack;

  public FindUsagesOptions(@NotNull Project project) { searchScope = GlobalSearchScope.allScope(project); }
}
