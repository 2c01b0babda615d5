// Host stand-in (stubs/): a set of files to search.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.function.Predicate;

public abstract class GlobalSearchScope extends SearchScope {
  public static final GlobalSearchScope EMPTY_SCOPE = of(f -> false);

  public static GlobalSearchScope of(Predicate<VirtualFile> predicate) {
    return new GlobalSearchScope() {
      @Override public boolean contains(VirtualFile file) { return predicate.test(file); }
    };
  }

  public static GlobalSearchScope allScope(Project project) { return of(f -> true); }

  public static GlobalSearchScope fileScope(PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    return of(f -> f.equals(virtualFile));
  }
}
