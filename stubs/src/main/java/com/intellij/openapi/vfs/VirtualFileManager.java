// Host stand-in (stubs/): finds VirtualFiles by URL; only the local file system ("file://") is known.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public class VirtualFileManager {
  private static final VirtualFileManager INSTANCE = new VirtualFileManager();
  /** Changes of the directory structure: the stand-in reads the disk afresh each time, so this never changes. */
  public static final ModificationTracker VFS_STRUCTURE_MODIFICATIONS = ModificationTracker.NEVER_CHANGED;

  @NotNull public static VirtualFileManager getInstance() { return INSTANCE; }

  public VirtualFileSystem getFileSystem(String protocol) {
    return "file".equals(protocol) ? LocalFileSystem.getInstance() : null;
  }

  public VirtualFile findFileByUrl(@NotNull String url) {
    return url.startsWith("file://") ? LocalFileSystem.getInstance().findFileByPath(VfsUtilCore.urlToPath(url)) : null;
  }

  /** Refreshes the file system view; the stand-in reads the disk afresh each time, so there is nothing to do. */
  public void asyncRefresh(Runnable postAction) {
    if (postAction != null) postAction.run();
  }

  /** Batches of file changes, told on the application's or a project's message bus. */
  public static final Topic<BulkFileListener> VFS_CHANGES = Topic.create("VFS changes", BulkFileListener.class);
}
