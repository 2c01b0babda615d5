// Host stand-in (stubs/): an open project: a directory on disk.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface Project extends ComponentManager {
  @NotNull String getName();
  String getBasePath();
  VirtualFile getBaseDir();
}
