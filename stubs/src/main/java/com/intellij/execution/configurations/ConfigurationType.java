// Host stand-in (stubs/): a kind of run configuration (registered as configurationType in plugin.xml).
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

public interface ConfigurationType {
  @NotNull String getId();

  @NotNull String getDisplayName();

  ConfigurationFactory[] getConfigurationFactories();
}
