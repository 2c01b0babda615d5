// Host stand-in (stubs/): VirtualFile helpers.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public class VfsUtilCore {
  @NotNull public static String pathToUrl(@NotNull String path) { return "file://" + path; }

  @NotNull public static String urlToPath(@NotNull String url) { return url.startsWith("file://") ? url.substring("file://".length()) : url; }

  @NotNull public static String loadText(@NotNull VirtualFile file) throws IOException {
    return FileDocumentManager.loadText(file);
  }

  public static boolean isAncestor(@NotNull VirtualFile ancestor, @NotNull VirtualFile file, boolean strict) {
    for (VirtualFile f = strict ? file.getParent() : file; f != null; f = f.getParent()) {
      if (f.equals(ancestor)) return true;
    }
    return false;
  }
}
