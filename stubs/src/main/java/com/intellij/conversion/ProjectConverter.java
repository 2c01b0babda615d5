// Host stand-in (stubs/): converts a project: its project file, its module files, then a last step.
package com.intellij.conversion;

import org.jetbrains.annotations.Nullable;

public abstract class ProjectConverter {
  @Nullable public ConversionProcessor<ProjectSettings> createProjectFileConverter() { return null; }

  @Nullable public ConversionProcessor<ModuleSettings> createModuleFileConverter() { return null; }

  public boolean isConversionNeeded() { return false; }

  public void processingFinished() throws CannotConvertException {}
}
