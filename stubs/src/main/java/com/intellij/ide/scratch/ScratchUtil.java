// Host stand-in (stubs/): tells scratch files. Headless there is no scratches folder, so no file is
// a scratch.
package com.intellij.ide.scratch;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public final class ScratchUtil {
  private ScratchUtil() {}

  public static boolean isScratch(@Nullable VirtualFile file) { return false; }
}
