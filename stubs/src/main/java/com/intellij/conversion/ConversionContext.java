// Host stand-in (stubs/): the project being converted.
package com.intellij.conversion;

import org.jetbrains.annotations.NotNull;

import java.io.File;

public interface ConversionContext {
  /** The directory of the project's settings files (.idea). */
  @NotNull File getSettingsBaseDir();

  @NotNull WorkspaceSettings getWorkspaceSettings() throws CannotConvertException;
}
