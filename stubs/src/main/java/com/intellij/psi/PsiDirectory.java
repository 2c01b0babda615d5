// Host stand-in (stubs/): a directory as PSI.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

  @NotNull @Override VirtualFile getVirtualFile();
  PsiDirectory getParentDirectory();
  PsiFile @NotNull [] getFiles();
  PsiDirectory @NotNull [] getSubdirectories();
  PsiFile findFile(@NotNull String name);
}
