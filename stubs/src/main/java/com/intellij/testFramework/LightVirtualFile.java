// Host stand-in (stubs/): a file held in memory, as made for text that is parsed on its own.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.nio.charset.StandardCharsets;

public class LightVirtualFile extends VirtualFile {
  private final String myName;
  private final FileType myFileType;
  private CharSequence myContent;

  public LightVirtualFile(@NotNull String name, FileType fileType, @NotNull CharSequence content) {
    myName = name;
    myFileType = fileType;
    myContent = content;
  }

  public LightVirtualFile(@NotNull String name, @NotNull CharSequence content) { this(name, null, content); }

  @NotNull public CharSequence getContent() { return myContent; }
  public void setContent(@NotNull CharSequence content) { myContent = content; }

  @NotNull @Override public FileType getFileType() { return myFileType != null ? myFileType : super.getFileType(); }
  @NotNull @Override public String getName() { return myName; }
  @NotNull @Override public String getPath() { return "/" + myName; }
  @Override public VirtualFile getParent() { return null; }
  @Override public boolean isDirectory() { return false; }
  @Override public VirtualFile[] getChildren() { return EMPTY_ARRAY; }
  @Override public boolean isValid() { return true; }
  @Override public long getTimeStamp() { return 0; }
  /**
   * Always UTF-8 in this stub, whatever the file type; IntelliJ's light file encodes with the
   * file's own charset.
   */
  @Override public byte @NotNull [] contentsToByteArray() { return myContent.toString().getBytes(StandardCharsets.UTF_8); }
  @Override public void setBinaryContent(byte @NotNull [] content) { myContent = new String(content, StandardCharsets.UTF_8); }
}
