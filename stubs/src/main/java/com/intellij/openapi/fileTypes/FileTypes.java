// Host stand-in (stubs/): the host's own file types.
package com.intellij.openapi.fileTypes;

public final class FileTypes {
  public static final FileType PLAIN_TEXT = PlainTextFileType.INSTANCE;

  private FileTypes() {}
}
