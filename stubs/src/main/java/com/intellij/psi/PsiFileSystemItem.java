// Host stand-in (stubs/): a file or directory as PSI.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface PsiFileSystemItem extends PsiNamedElement, NavigatablePsiElement {
  VirtualFile getVirtualFile();
  boolean isDirectory();
  @NotNull @Override String getName();
}
