/*
 * Builds a position converter for a debug session by choosing the local directories in which
 * Delve's file names are looked up.
 */
package com.selradex.dlv.location;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public final class DlvPositionConverterFactory {
  private DlvPositionConverterFactory() {}

  /** Local files are looked for under the module's content roots, or under the project's directory without a module. */
  @NotNull
  public static DlvPositionConverter create(@NotNull Project project, @Nullable Module module, @NotNull Set<String> remotePaths) {
    List<VirtualFile> roots = new ArrayList<>();
    if (module != null) roots.addAll(Arrays.asList(ModuleRootManager.getInstance(module).getContentRoots()));
    VirtualFile baseDir = project.getBaseDir();
    // The project directory is only a fallback, used when the module is absent or has no content
    // roots; with no base directory either, the list stays empty and only absolute remote paths
    // can map to local files.
    if (roots.isEmpty() && baseDir != null) roots.add(baseDir);
    return new DlvPositionConverter(roots, remotePaths);
  }
}
