// Host stand-in (stubs/): the content of a file being indexed: the text of its open document, else
// the text on disk.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface FileContent extends UserDataHolder {
  @NotNull VirtualFile getFile();
  @NotNull String getFileName();
  @NotNull CharSequence getContentAsText();
  @NotNull Project getProject();
}
