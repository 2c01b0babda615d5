// Host stand-in (stubs/): finds the references to an element by walking the PSI of the project's files.
package com.intellij.psi.search.searches;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Every element of every file in the scope is asked for its references (getReferences()), and those
 * that answer isReferenceTo(target) are reported in document order. The files are the target's own
 * file and the files with PSI under the project directory (hidden directories left out); for a
 * local scope, its elements.
 */
public final class ReferencesSearch {
  private ReferencesSearch() {}

  public static class SearchParameters {
    private final PsiElement myElement;
    private final SearchScope myScope;
    private final boolean myIgnoreAccessScope;

    /** Unless ignoreAccessScope, the scope is narrowed to the element's use scope. The optimizer is not used. */
    public SearchParameters(@NotNull PsiElement elementToSearch, @NotNull SearchScope scope, boolean ignoreAccessScope,
                            @Nullable Object optimizer) {
      myElement = elementToSearch;
      myScope = scope;
      myIgnoreAccessScope = ignoreAccessScope;
    }
  }

  @NotNull public static Query<PsiReference> search(@NotNull PsiElement element) {
    return search(element, GlobalSearchScope.allScope(element.getProject()));
  }

  @NotNull public static Query<PsiReference> search(@NotNull PsiElement element, @NotNull SearchScope scope) {
    return search(element, scope, false);
  }

  @NotNull public static Query<PsiReference> search(@NotNull PsiElement element, @NotNull SearchScope scope, boolean ignoreAccessScope) {
    return search(new SearchParameters(element, scope, ignoreAccessScope, null));
  }

  @NotNull public static Query<PsiReference> search(@NotNull SearchParameters parameters) {
    return processor -> ApplicationManager.getApplication().runReadAction((Computable<Boolean>)() -> run(parameters, processor));
  }

  private static boolean run(SearchParameters parameters, Processor<? super PsiReference> processor) {
    PsiElement target = parameters.myElement;
    // For a local scope, its elements are searched as given and are not narrowed to the target's
    // use scope, even when ignoreAccessScope is false. The platform intersects a local scope with
    // the use scope too.
    if (parameters.myScope instanceof LocalSearchScope) {
      for (PsiElement scope : ((LocalSearchScope)parameters.myScope).getScope()) {
        if (!processFile(scope, target, processor)) return false;
      }
      return true;
    }
    SearchScope useScope = parameters.myIgnoreAccessScope ? null : target.getUseScope();
    for (PsiFile file : files(target)) {
      VirtualFile virtualFile = file.getVirtualFile();
      if (virtualFile == null || !parameters.myScope.contains(virtualFile) || useScope != null && !useScope.contains(virtualFile)) continue;
      ProgressManager.checkCanceled();
      if (!processFile(file, target, processor)) return false;
    }
    return true;
  }

  private static Set<PsiFile> files(PsiElement target) {
    Set<PsiFile> files = new LinkedHashSet<>();
    PsiFile own = target.getContainingFile();
    if (own != null) files.add(own.getOriginalFile());
    Project project = target.getProject();
    PsiManager manager = PsiManager.getInstance(project);
    Deque<VirtualFile> dirs = new ArrayDeque<>();
    if (project.getBaseDir() != null) dirs.add(project.getBaseDir());
    while (!dirs.isEmpty()) {
      for (VirtualFile child : dirs.poll().getChildren()) {
        if (child.getName().startsWith(".")) continue;
        if (child.isDirectory()) dirs.add(child);
        else {
          PsiFile file = manager.findFile(child);
          if (file != null) files.add(file);
        }
      }
    }
    return files;
  }

  private static boolean processFile(PsiElement file, PsiElement target, Processor<? super PsiReference> processor) {
    Deque<PsiElement> stack = new ArrayDeque<>();
    stack.push(file);
    while (!stack.isEmpty()) {
      PsiElement element = stack.pop();
      for (PsiReference reference : element.getReferences()) {
        if (reference.isReferenceTo(target) && !processor.process(reference)) return false;
      }
      for (PsiElement child = element.getLastChild(); child != null; child = child.getPrevSibling()) stack.push(child);
    }
    return true;
  }
}
