// Host stand-in (stubs/): the PSI of a project's files and directories.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiManagerImpl;
import org.jetbrains.annotations.NotNull;

public abstract class PsiManager {
  @NotNull public static PsiManager getInstance(@NotNull Project project) { return project.getService(PsiManagerImpl.class); }

  @NotNull public abstract Project getProject();
  public abstract PsiFile findFile(@NotNull VirtualFile file);
  public abstract PsiDirectory findDirectory(@NotNull VirtualFile file);
  /** A non-physical file with the same name and text. */
  @NotNull public abstract PsiFile createFileCopy(@NotNull PsiFile file);

  public boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
    return element1 == element2 || element1 != null && element1.isEquivalentTo(element2);
  }
}
