// Host stand-in (stubs/): a module file (.iml) of a project being converted.
package com.intellij.conversion;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface ModuleSettings {
  @NotNull Element getRootElement();

  @Nullable String getModuleType();

  void setModuleType(@NotNull String moduleType);

  /** The orderEntry elements of the module's root manager component. */
  @NotNull List<Element> getOrderEntries();
}
