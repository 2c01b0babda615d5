// Host stand-in (stubs/): a template for new files: name, extension and text with ${NAME} variables.
package com.intellij.ide.fileTemplates;

import org.jetbrains.annotations.NotNull;

public interface FileTemplate {
  @NotNull String getName();

  @NotNull String getExtension();

  @NotNull String getText();
}
