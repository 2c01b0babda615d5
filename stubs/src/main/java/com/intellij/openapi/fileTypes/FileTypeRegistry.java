// Host stand-in (stubs/): tells the type of a file.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class FileTypeRegistry {
  private static final FileTypeRegistry INSTANCE = new FileTypeRegistry();

  @NotNull public static FileTypeRegistry getInstance() { return INSTANCE; }

  public boolean isFileOfType(@NotNull VirtualFile file, @NotNull FileType type) { return file.getFileType() == type; }
}
