// Host stand-in (stubs/): a kind of file.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public interface FileType {
  @NotNull String getName();
  @NotNull default String getDescription() { return getName(); }
  @NotNull default String getDefaultExtension() { return ""; }
  default Icon getIcon() { return null; }
}
