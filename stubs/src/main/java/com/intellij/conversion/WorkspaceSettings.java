// Host stand-in (stubs/): the workspace file (workspace.xml) of a project being converted.
package com.intellij.conversion;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public interface WorkspaceSettings {
  @NotNull Element getRootElement();
}
