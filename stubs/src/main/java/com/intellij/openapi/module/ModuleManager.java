// Host stand-in (stubs/): the modules of a project: one, named after the project, over its directory.
package com.intellij.openapi.module;

import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class ModuleManager {
  private final Module myModule;

  public ModuleManager(@NotNull Project project) { myModule = new ModuleImpl(project); }

  @NotNull public static ModuleManager getInstance(@NotNull Project project) { return project.getService(ModuleManager.class); }

  public Module @NotNull [] getModules() { return new Module[]{myModule}; }
}
