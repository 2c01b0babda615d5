// Host stand-in (stubs/): a set of files to search, and the project it belongs to when known.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Predicate;

public abstract class GlobalSearchScope extends SearchScope {
  public static final GlobalSearchScope EMPTY_SCOPE = of(f -> false);

  public static GlobalSearchScope of(Predicate<VirtualFile> predicate) { return of(null, predicate); }

  public static GlobalSearchScope of(@Nullable Project project, Predicate<VirtualFile> predicate) {
    return new GlobalSearchScope() {
      @Override public boolean contains(VirtualFile file) { return predicate.test(file); }
      @Override public Project getProject() { return project; }
    };
  }

  public static GlobalSearchScope allScope(Project project) { return of(project, f -> true); }

  /** The files under the project's directory. */
  public static GlobalSearchScope projectScope(@NotNull Project project) {
    String base = project.getBasePath() + "/";
    return of(project, f -> (f.getPath() + "/").startsWith(base));
  }

  public static GlobalSearchScope fileScope(PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    return of(file.getProject(), f -> f.equals(virtualFile));
  }

  /** The files the scope does not hold. */
  public static GlobalSearchScope notScope(@NotNull GlobalSearchScope scope) { return of(scope.getProject(), f -> !scope.contains(f)); }

  /** The project the scope's files are looked for in; null for any open project. */
  @Nullable public Project getProject() { return null; }

  @NotNull public GlobalSearchScope uniteWith(@NotNull GlobalSearchScope scope) {
    return of(getProject() != null ? getProject() : scope.getProject(), f -> contains(f) || scope.contains(f));
  }

  @NotNull public GlobalSearchScope intersectWith(@NotNull GlobalSearchScope scope) {
    return of(getProject() != null ? getProject() : scope.getProject(), f -> contains(f) && scope.contains(f));
  }
}
