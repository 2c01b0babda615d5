// Host stand-in (stubs/): the module a file or element belongs to (none for files outside the project).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import org.jetbrains.annotations.NotNull;

public class ModuleUtilCore {
  public static Module findModuleForFile(VirtualFile file, @NotNull Project project) {
    // A null file gives null in this stub; the IDE's method requires a non-null file and asks the
    // project file index.
    if (file == null) return null;
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (module.getModuleContentScope().contains(file)) return module;
    }
    return null;
  }

  public static Module findModuleForPsiElement(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file != null ? file.getOriginalFile().getVirtualFile()
                                           : element instanceof PsiFileSystemItem ? ((PsiFileSystemItem)element).getVirtualFile() : null;
    return findModuleForFile(virtualFile, element.getProject());
  }

  public static Module findModuleForFile(@NotNull PsiFile file) { return findModuleForPsiElement(file); }
}
