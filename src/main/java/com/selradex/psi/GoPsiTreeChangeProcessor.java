package com.selradex.psi;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Tells when a package changed, so values cached per package are computed again.
 */
public final class GoPsiTreeChangeProcessor {
  private GoPsiTreeChangeProcessor() {
  }

  /**
   * Changes when a file is added to or removed from the directory of the package.
   */
  @NotNull
  public static ModificationTracker packageModificationTracker(@NotNull PsiDirectory directory) {
    VirtualFile dir = directory.getVirtualFile();
    return () -> Arrays.hashCode(Arrays.stream(dir.getChildren()).map(VirtualFile::getName).sorted().toArray());
  }
}
