// Host stand-in (stubs/): a kind of file.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public interface FileType {
  FileType[] EMPTY_ARRAY = new FileType[0];

  @NotNull String getName();
  @NotNull default String getDescription() { return getName(); }
  @NotNull default String getDefaultExtension() { return ""; }
  default Icon getIcon() { return null; }
  default boolean isBinary() { return false; }
}
