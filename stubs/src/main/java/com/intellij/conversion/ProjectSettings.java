// Host stand-in (stubs/): the project file of a project being converted.
package com.intellij.conversion;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public interface ProjectSettings {
  @NotNull Path getPath();

  @NotNull Element getRootElement();
}
