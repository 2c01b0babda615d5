// Host stand-in (stubs/): the roots of a module: its project's directory.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class ModuleRootManager {
  private final Module myModule;

  private ModuleRootManager(@NotNull Module module) { myModule = module; }

  /**
   * New each call; the IDE gives each module one manager.
   */
  @NotNull public static ModuleRootManager getInstance(@NotNull Module module) { return new ModuleRootManager(module); }

  public VirtualFile @NotNull [] getContentRoots() {
    VirtualFile baseDir = myModule.getProject().getBaseDir();
    return baseDir == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{baseDir};
  }
}
