// Host stand-in (stubs/): a file system of VirtualFiles.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

public abstract class VirtualFileSystem {
  public abstract VirtualFile findFileByPath(@NotNull String path);
}
