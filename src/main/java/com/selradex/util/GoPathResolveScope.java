package com.selradex.util;

import com.selradex.psi.impl.imports.GoImportReferenceSet;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * The files Go code of a module can resolve to: the module's own files and the import roots (the
 * SDK's and GOPATH's sources). Seen from a context, a vendor directory of the module counts only
 * for the code under the directory that holds it; without a context every vendor directory does.
 */
public class GoPathResolveScope extends GlobalSearchScope {
  @NotNull private final Project myProject;
  @NotNull private final GlobalSearchScope myModuleScope;
  @NotNull private final List<VirtualFile> myRoots;
  private final boolean myVendorsFromContextOnly;

  private GoPathResolveScope(@NotNull Project project, @NotNull GlobalSearchScope moduleScope, @NotNull List<VirtualFile> roots,
                             boolean vendorsFromContextOnly) {
    myProject = project;
    myModuleScope = moduleScope;
    myRoots = roots;
    myVendorsFromContextOnly = vendorsFromContextOnly;
  }

  @NotNull
  public static GlobalSearchScope create(@NotNull Project project, @Nullable Module module, @Nullable PsiElement context) {
    GlobalSearchScope moduleScope = module != null ? GoUtil.moduleScopeWithoutLibraries(project, module) : projectScope(project);
    // The roots hold the vendor directories visible from the context, so the others are left out
    // of the module's files below.
    List<VirtualFile> roots = GoImportReferenceSet.getImportPathContexts("", project, module, context).toList();
    return new GoPathResolveScope(project, moduleScope, roots, context != null);
  }

  @Override
  public boolean contains(VirtualFile file) {
    for (VirtualFile root : myRoots) {
      if (VfsUtilCore.isAncestor(root, file, false)) return true;
    }
    if (!myModuleScope.contains(file)) return false;
    if (!myVendorsFromContextOnly) return true;
    for (VirtualFile dir = file.getParent(); dir != null; dir = dir.getParent()) {
      if (dir.getName().equals("vendor") && myModuleScope.contains(dir)) return false;
    }
    return true;
  }

  @NotNull
  @Override
  public Project getProject() {
    return myProject;
  }
}
