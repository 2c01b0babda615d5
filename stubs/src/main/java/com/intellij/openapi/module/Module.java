// Host stand-in (stubs/): a module of a project; a project opened by the launcher has one.
package com.intellij.openapi.module;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public interface Module extends UserDataHolder, Disposable {
  @NotNull String getName();
  @NotNull Project getProject();
  boolean isDisposed();
  @NotNull GlobalSearchScope getModuleContentScope();
}
