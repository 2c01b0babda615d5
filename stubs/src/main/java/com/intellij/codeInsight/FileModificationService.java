// Host stand-in (stubs/): makes files writable before a change. Headless files are plain files on
// disk, so an element is ready when it is writable.
package com.intellij.codeInsight;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class FileModificationService {
  @NotNull public static FileModificationService getInstance() { return ApplicationManager.getApplication().getService(FileModificationService.class); }

  public boolean preparePsiElementsForWrite(PsiElement @NotNull ... elements) {
    for (PsiElement element : elements) {
      if (element != null && !element.isWritable()) return false;
    }
    return true;
  }
}
