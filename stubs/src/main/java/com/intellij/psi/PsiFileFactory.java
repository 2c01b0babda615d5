// Host stand-in (stubs/): makes non-physical files from text.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

public class PsiFileFactory {
  private final Project myProject;

  public PsiFileFactory(@NotNull Project project) { myProject = project; }

  @NotNull public static PsiFileFactory getInstance(@NotNull Project project) { return project.getService(PsiFileFactory.class); }

  public PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    LightVirtualFile file = new LightVirtualFile(name, text);
    PsiFile psi = ((PsiManagerImpl)PsiManager.getInstance(myProject)).createFile(file, language, false);
    file.putUserData(PsiDocumentManager.LIGHT_FILE_PSI, psi);
    return psi;
  }
}
