package com.selradex.util;

import com.selradex.psi.GoFile;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public class GoUtil {
  private GoUtil() {
  }

  @Nullable
  public static Module module(@NotNull PsiElement element) {
    return ModuleUtilCore.findModuleForPsiElement(element);
  }

  /**
   * The module path that a go.mod file declares.
   */
  @Nullable
  public static String findModuleName(@NotNull String goModText) {
    for (String line : goModText.split("\n")) {
      String trimmed = line.trim();
      if (trimmed.startsWith("module ") || trimmed.startsWith("module\t")) {
        String name = trimmed.substring("module".length()).trim();
        int comment = name.indexOf("//");
        if (comment >= 0) name = name.substring(0, comment).trim();
        return name.length() > 1 && name.startsWith("\"") && name.endsWith("\"") ? name.substring(1, name.length() - 1) : name;
      }
    }
    return null;
  }

  /**
   * Both files are of one package: the same directory and package name.
   */
  public static boolean inSamePackage(@NotNull GoFile firstFile, @NotNull PsiFile secondFile) {
    return secondFile instanceof GoFile &&
           Objects.equals(firstFile.getOriginalFile().getParent(), secondFile.getOriginalFile().getParent()) &&
           Objects.equals(firstFile.getPackageName(), ((GoFile)secondFile).getPackageName());
  }

  public static boolean isInProject(@NotNull PsiFile file) {
    VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
    return virtualFile != null && isInProject(file.getProject(), virtualFile);
  }

  public static boolean isInProject(@NotNull Project project, @NotNull VirtualFile file) {
    return ModuleUtilCore.findModuleForFile(file, project) != null;
  }
}
