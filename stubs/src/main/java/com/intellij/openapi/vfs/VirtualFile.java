// Host stand-in (stubs/): a file or directory; LocalFileSystem's over java.nio, LightVirtualFile's in memory.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.file.Path;

public abstract class VirtualFile extends UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  @NotNull public abstract String getName();
  @NotNull public abstract String getPath();
  public abstract VirtualFile getParent();
  public abstract boolean isDirectory();
  public abstract VirtualFile[] getChildren();
  public abstract byte @NotNull [] contentsToByteArray() throws IOException;
  public abstract void setBinaryContent(byte @NotNull [] content) throws IOException;
  public abstract boolean isValid();
  public abstract long getTimeStamp();
  public boolean isInLocalFileSystem() { return false; }
  public boolean isWritable() { return true; }
  public long getLength() {
    try {
      return contentsToByteArray().length;
    }
    catch (IOException e) {
      return 0;
    }
  }

  @NotNull public String getUrl() { return VfsUtilCore.pathToUrl(getPath()); }
  @NotNull public String getPresentableUrl() { return getPath(); }
  @NotNull public FileType getFileType() { return FileTypeManager.getInstance().getFileTypeByFileName(getName()); }
  /**
   * Every file, in-memory ones too, gets a Path built from its path string, while the platform's
   * base VirtualFile throws UnsupportedOperationException here for files that do not map to a real
   * path.
   */
  @NotNull public Path toNioPath() { return Path.of(getPath()); }

  public String getExtension() {
    int dot = getName().lastIndexOf('.');
    return dot < 0 ? null : getName().substring(dot + 1);
  }

  public VirtualFile findChild(@NotNull String name) {
    for (VirtualFile child : getChildren()) {
      if (child.getName().equals(name)) return child;
    }
    return null;
  }

  public VirtualFile findFileByRelativePath(@NotNull String relativePath) {
    VirtualFile file = this;
    for (String part : relativePath.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
      if (file == null) return null;
    }
    return file;
  }

  @Override public String toString() { return getPath(); }
}
