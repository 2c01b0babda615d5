// Host stand-in (stubs/): file system helpers.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class VfsUtil extends VfsUtilCore {
  /** The directory at the path, made with its parents if missing. */
  @Nullable
  public static VirtualFile createDirectoryIfMissing(@NotNull String directoryPath) throws IOException {
    return LocalFileSystem.getInstance().findFileByNioFile(Files.createDirectories(Path.of(directoryPath)));
  }
}
