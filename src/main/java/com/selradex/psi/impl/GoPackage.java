/*
 * Models a Go package as a pair of a directory and a package name, because one directory can hold
 * files of several packages, such as foo and foo_test. The static in methods build these pairs
 * from the package clauses of the directory's Go files, cached per directory. files() rescans the
 * directory on each call. Equality and hashing use both fields, so two instances for the same pair
 * are interchangeable. GoPomTargetPsiElement wraps a package as a light PSI element.
 */
package com.selradex.psi.impl;

import com.selradex.GoLanguage;
import com.selradex.psi.GoFile;
import com.selradex.sdk.GoPackageUtil;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.light.LightElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A Go package: the Go files of one directory that share a package name.
 */
public class GoPackage {
  @NotNull private final PsiDirectory myDirectory;
  @NotNull private final String myName;

  private GoPackage(@NotNull PsiDirectory directory, @NotNull String name) {
    myDirectory = directory;
    myName = name;
  }

  /**
   * The packages of a directory, one per package name its files declare; none without a directory.
   */
  @NotNull
  public static Collection<GoPackage> in(@Nullable PsiDirectory directory, @Nullable Module module) {
    if (directory == null) return Collections.emptyList();
    // The list is cached on the directory and recomputed after the next PSI modification anywhere
    // in the project, so calls in between share one list.
    return CachedValuesManager.getCachedValue(directory, () -> {
      // The LinkedHashMap keeps packages in the order their first file is listed, and
      // computeIfAbsent keeps one entry per name, so two files of package foo give one GoPackage.
      Map<String, GoPackage> packages = new LinkedHashMap<>();
      for (PsiFile file : directory.getFiles()) {
        String name = file instanceof GoFile ? ((GoFile)file).getPackageName() : null;
        if (name != null) packages.computeIfAbsent(name, n -> new GoPackage(directory, n));
      }
      return CachedValueProvider.Result.create(new ArrayList<>(packages.values()), PsiModificationTracker.MODIFICATION_COUNT);
    });
  }

  @NotNull
  public static Collection<GoPackage> in(@NotNull PsiDirectory directory, @NotNull String packageName) {
    List<GoPackage> result = new ArrayList<>();
    // The cast to Module picks the cached overload instead of this one, which would otherwise
    // recurse. The names in that list are unique, so the result has at most one element.
    for (GoPackage aPackage : in(directory, (Module)null)) {
      if (aPackage.getName().equals(packageName)) result.add(aPackage);
    }
    return result;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public PsiDirectory getDirectory() {
    return myDirectory;
  }

  @NotNull
  public List<GoFile> files() {
    // Not cached: only files whose package clause equals this name are kept, so foo_test files are
    // left out of package foo.
    List<GoFile> result = new ArrayList<>();
    for (PsiFile file : myDirectory.getFiles()) {
      if (file instanceof GoFile && myName.equals(((GoFile)file).getPackageName())) result.add((GoFile)file);
    }
    return result;
  }

  /**
   * The import path of the package, or null when it cannot be imported.
   */
  @Nullable
  public String getImportPath(boolean withVendoring) {
    return GoPackageUtil.findFirstImportPath(myDirectory, withVendoring);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GoPackage && ((GoPackage)o).myDirectory.equals(myDirectory) && ((GoPackage)o).myName.equals(myName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myDirectory, myName);
  }

  @Override
  public String toString() {
    return "Package " + myName + " in " + myDirectory.getVirtualFile().getPath();
  }

  /**
   * The package as a PSI element, the target of a reference to the package.
   */
  public static class GoPomTargetPsiElement extends LightElement {
    @NotNull private final GoPackage myTarget;

    public GoPomTargetPsiElement(@NotNull GoPackage target) {
      // The light element takes the PSI manager of the package's directory, which ties it to that
      // directory's project.
      super(target.getDirectory().getManager(), GoLanguage.INSTANCE);
      myTarget = target;
    }

    @NotNull
    public GoPackage getTarget() {
      return myTarget;
    }
  }
}
