// Host stand-in (stubs/): the module of a project opened from a directory.
package com.intellij.openapi.module.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public class ModuleImpl extends UserDataHolderBase implements Module {
  private final Project myProject;
  private boolean myDisposed;

  public ModuleImpl(@NotNull Project project) { myProject = project; }

  @NotNull @Override public String getName() { return myProject.getName(); }
  @NotNull @Override public Project getProject() { return myProject; }
  @Override public boolean isDisposed() { return myDisposed || myProject.isDisposed(); }
  @Override public void dispose() { myDisposed = true; }

  /**
   * Any file under the project's base path is in scope here, excluded folders too, unlike the IDE.
   */
  @NotNull @Override public GlobalSearchScope getModuleContentScope() {
    String base = myProject.getBasePath() + "/";
    return GlobalSearchScope.of(file -> (file.getPath() + "/").startsWith(base));
  }

  @Override public String toString() { return "Module " + getName(); }
}
