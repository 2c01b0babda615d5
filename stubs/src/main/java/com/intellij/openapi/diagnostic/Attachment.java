// Host stand-in (stubs/): a file's text attached to an error report.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;

public class Attachment {
  private final String myPath;
  private final String myContent;

  public Attachment(@NotNull String path, @NotNull String content) {
    myPath = path;
    myContent = content;
  }

  @NotNull public String getPath() { return myPath; }
  @NotNull public String getDisplayText() { return myContent; }

  @Override public String toString() { return myPath; }
}
