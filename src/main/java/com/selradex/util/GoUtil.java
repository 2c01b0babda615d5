package com.selradex.util;

import com.selradex.psi.GoFile;
import com.selradex.sdk.GoSdkService;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;
import java.util.Objects;

public class GoUtil {
  private GoUtil() {
  }

  @Nullable
  public static Module module(@Nullable PsiElement element) {
    return element != null ? ModuleUtilCore.findModuleForPsiElement(element) : null;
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

  /**
   * What the element's code can resolve to (see GoPathResolveScope), seen from the element.
   */
  @NotNull
  public static GlobalSearchScope goPathResolveScope(@NotNull PsiElement context) {
    return GoPathResolveScope.create(context.getProject(), module(context), context);
  }

  @NotNull
  public static GlobalSearchScope goPathResolveScope(@NotNull Module module, @Nullable PsiElement context) {
    return GoPathResolveScope.create(module.getProject(), module, context);
  }

  /**
   * Where the element can be used: code of the project imports the project's packages, the SDK's
   * sources and those of GOPATH; only the project's own code imports the project's packages.
   */
  @NotNull
  public static GlobalSearchScope goPathUseScope(@NotNull PsiElement element) {
    Project project = element.getProject();
    PsiFile file = element.getContainingFile();
    if (file == null || !isInProject(file)) return GlobalSearchScope.allScope(project);
    Module module = module(element);
    return module != null ? moduleScopeWithoutLibraries(project, module) : GlobalSearchScope.projectScope(project);
  }

  /**
   * The module's own files, without the SDK and libraries.
   */
  @NotNull
  public static GlobalSearchScope moduleScopeWithoutLibraries(@NotNull Project project, @NotNull Module module) {
    return GlobalSearchScope.projectScope(project).intersectWith(module.getModuleContentScope());
  }

  /**
   * The file takes part in a build of the module for this machine's GOOS and GOARCH with the
   * module's SDK: by its name and build constraints (see GoBuildMatcher). Files of other languages
   * do.
   */
  public static boolean matchedForModuleBuildTarget(@NotNull PsiFile file, @Nullable Module module) {
    if (!(file instanceof GoFile)) return true;
    String goVersion = GoSdkService.getInstance(file.getProject()).getSdk(module).getVersion();
    return new GoBuildMatcher(systemOS(), systemArch(), goVersion).matches(file.getName(), file.getText());
  }

  /**
   * This machine's operating system as GOOS names it.
   */
  @NotNull
  public static String systemOS() {
    String name = System.getProperty("os.name").toLowerCase(Locale.ROOT);
    if (name.startsWith("mac")) return "darwin";
    if (name.startsWith("windows")) return "windows";
    if (name.startsWith("sunos")) return "solaris";
    return name.replace(" ", "");
  }

  /**
   * This machine's processor architecture as GOARCH names it.
   */
  @NotNull
  public static String systemArch() {
    String arch = System.getProperty("os.arch");
    switch (arch) {
      case "x86_64": return "amd64";
      case "aarch64": return "arm64";
      case "x86": case "i386": case "i686": return "386";
      default: return arch;
    }
  }
}
