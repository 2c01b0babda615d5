// Host stand-in (stubs/): narrows an index lookup to some files (the platform tells them by file id;
// the stand-in asks about the file).
package com.intellij.util.indexing;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class IdFilter {
  public abstract boolean containsFile(@NotNull VirtualFile file);
}
