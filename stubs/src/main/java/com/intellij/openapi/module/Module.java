// Host stand-in (stubs/): a module of a project: a set of source directories built together.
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

  /** The files of the module's content roots. */
  @NotNull GlobalSearchScope getModuleContentScope();
}
