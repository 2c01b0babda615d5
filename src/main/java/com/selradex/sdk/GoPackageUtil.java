package com.selradex.sdk;

import com.selradex.psi.GoFile;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.imports.GoImportReferenceSet;
import com.selradex.psi.impl.imports.GoImportResolver;
import com.selradex.util.GoUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;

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
   * The path a directory is imported by: relative to the first import root (vendor directory,
   * SDK sources, GOPATH sources) that holds it.
   */
  @Nullable
  public static String findFirstImportPath(@NotNull PsiDirectory directory, boolean withVendoring) {
    VirtualFile dir = directory.getVirtualFile();
    Module module = GoUtil.module(directory);
    for (VirtualFile root : GoImportReferenceSet.getImportPathContexts("", directory.getProject(), module, null).toList()) {
      if (VfsUtilCore.isAncestor(root, dir, true)) return dir.getPath().substring(root.getPath().length() + 1);
    }
    if (withVendoring) {
      for (VirtualFile d = dir.getParent(); d != null; d = d.getParent()) {
        if (d.getName().equals("vendor")) return dir.getPath().substring(d.getPath().length() + 1);
      }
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
}
