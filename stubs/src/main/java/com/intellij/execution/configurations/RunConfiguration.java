// Host stand-in (stubs/): a run configuration: a named, checked, stored run profile of a project,
// made by a configuration factory.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface RunConfiguration extends RunProfile {
  @NotNull Project getProject();

  ConfigurationFactory getFactory();

  default ConfigurationType getType() { return getFactory() == null ? null : getFactory().getType(); }

  void setName(String name);

  /** The editor of the configuration's settings. */
  @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

  /** Throws if the configuration cannot run as it is. */
  default void checkConfiguration() throws RuntimeConfigurationException {}
}
