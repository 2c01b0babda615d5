// Host stand-in (stubs/): a file's text attached to an error report.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;

public class Attachment {
  private final String myPath;

  /** The stand-in keeps only the path, which toString gives: nothing reads the text. */
  public Attachment(@NotNull String path, @NotNull String content) { myPath = path; }

  @Override public String toString() { return myPath; }
}
