// Host stand-in (stubs/): a search scope of PSI elements: the places within them.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalSearchScope extends SearchScope {
  private final PsiElement[] myScope;

  /** Headless no injected PSI is made, so there is none to ignore; the name is not shown. */
  public LocalSearchScope(PsiElement @NotNull [] scope, @Nullable String displayName, boolean ignoreInjectedPsi) { myScope = scope; }

  public PsiElement @NotNull [] getScope() { return myScope; }

  @Override public boolean contains(VirtualFile file) {
    for (PsiElement element : myScope) {
      PsiFile psiFile = element.getContainingFile();
      if (psiFile != null && file != null && file.equals(psiFile.getVirtualFile())) return true;
    }
    return false;
  }
}
