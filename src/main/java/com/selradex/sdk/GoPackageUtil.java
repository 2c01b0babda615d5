package com.selradex.sdk;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.imports.GoImportReferenceSet;
import com.selradex.psi.impl.imports.GoImportResolver;
import com.selradex.util.GoUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoPackageUtil {
  private GoPackageUtil() {
  }

  /**
   * The packages of an import path, as the first import resolver that knows it answers.
   */
  @NotNull
  public static Collection<GoPackage> findByImportPath(@NotNull String importPath, @NotNull Project project, @Nullable Module module,
                                                       @Nullable ResolveState resolveState) {
    for (GoImportResolver resolver : GoImportResolver.EP_NAME.getExtensionList()) {
      Collection<GoPackage> packages = resolver.resolve(importPath, project, module, resolveState);
      if (packages != null) return packages;
    }
    return Collections.emptyList();
  }

  /**
   * The path a directory is imported by: with vendoring, the path after the vendor directory that
   * holds it; else its module's path, or the path relative to the first import root (SDK sources,
   * GOPATH sources) that holds it.
   */
  @Nullable
  public static String findFirstImportPath(@NotNull PsiDirectory directory, boolean withVendoring) {
    VirtualFile dir = directory.getVirtualFile();
    if (withVendoring) {
      for (VirtualFile d = dir.getParent(); d != null; d = d.getParent()) {
        if (d.getName().equals("vendor")) return dir.getPath().substring(d.getPath().length() + 1);
      }
    }
    GoImportReferenceSet.ModuleContext moduleContext = GoImportReferenceSet.findModuleContext(directory.getProject(), dir);
    String modulePath = moduleContext != null ? moduleContext.getImportPath(dir) : null;
    if (modulePath != null) return modulePath;
    Module module = GoUtil.module(directory);
    for (VirtualFile root : GoImportReferenceSet.getImportPathContexts("", directory.getProject(), module, null).toList()) {
      if (VfsUtilCore.isAncestor(root, dir, true)) return dir.getPath().substring(root.getPath().length() + 1);
    }
    return null;
  }

  /**
   * The packages of the file's directory with the file's package name.
   */
  @NotNull
  public static Collection<GoPackage> packagesOf(@NotNull GoFile file) {
    PsiDirectory directory = file.getOriginalFile().getContainingDirectory();
    String name = file.getPackageName();
    return directory != null && name != null ? GoPackage.in(directory, name) : Collections.emptyList();
  }

  /**
   * The files of the file's package; just the file when it has none (no directory or package
   * clause).
   */
  @NotNull
  public static GlobalSearchScope packageScope(@NotNull PsiFile file) {
    Collection<GoPackage> packages = file instanceof GoFile ? packagesOf((GoFile)file) : Collections.emptyList();
    return packages.isEmpty() ? GlobalSearchScope.fileScope(file) : packagesScope(packages);
  }

  /**
   * The Go files of the packages: in a package's directory, with its package name.
   */
  @NotNull
  public static GlobalSearchScope packagesScope(@NotNull Collection<GoPackage> packages) {
    GoPackage first = ContainerUtil.getFirstItem(packages);
    if (first == null) return GlobalSearchScope.EMPTY_SCOPE;
    PsiManager manager = PsiManager.getInstance(first.getDirectory().getProject());
    return GlobalSearchScope.of(manager.getProject(), file -> {
      for (GoPackage aPackage : packages) {
        if (!aPackage.getDirectory().getVirtualFile().equals(file.getParent())) continue;
        PsiFile psiFile = manager.findFile(file);
        if (psiFile instanceof GoFile && aPackage.getName().equals(((GoFile)psiFile).getPackageName())) return true;
      }
      return false;
    });
  }

  /**
   * The names of the packages the directory's Go files declare; with trimTestSuffices, "foo_test"
   * counts as "foo".
   */
  @NotNull
  public static Collection<String> getAllPackagesInDirectory(@Nullable PsiDirectory directory, @Nullable Module module,
                                                             boolean trimTestSuffices) {
    if (directory == null) return Collections.emptySet();
    Set<String> result = new LinkedHashSet<>();
    for (GoPackage aPackage : GoPackage.in(directory, module)) {
      String name = aPackage.getName();
      result.add(trimTestSuffices && name.endsWith("_test") ? name.substring(0, name.length() - "_test".length()) : name);
    }
    return result;
  }

  /**
   * The package an element stands for: the one an import spec brings in, or the only one of a
   * directory.
   */
  @Nullable
  public static GoPackage unwrapGoPackage(@Nullable PsiElement element) {
    if (element instanceof GoImportSpec) return ContainerUtil.getFirstItem(((GoImportSpec)element).resolve(null));
    if (element instanceof PsiDirectory) return ContainerUtil.getOnlyItem(GoPackage.in((PsiDirectory)element, (Module)null));
    return null;
  }
}
