// Host stand-in (stubs/): a file as PSI.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;

public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  PsiDirectory getContainingDirectory();
  @Override PsiDirectory getParent();
  @NotNull PsiFile getOriginalFile();
  @NotNull FileType getFileType();
  @NotNull FileViewProvider getViewProvider();
  /**
   * Fixed 0; IntelliJ's stamp changes on edits.
   */
  default long getModificationStamp() { return 0; }
}
