// Host stand-in (stubs/): a run configuration a producer made for a place in the code.
package com.intellij.execution.actions;

import com.intellij.execution.configurations.RunConfiguration;
import org.jetbrains.annotations.NotNull;

public class ConfigurationFromContext {
  private final RunConfiguration myConfiguration;

  public ConfigurationFromContext(@NotNull RunConfiguration configuration) { myConfiguration = configuration; }

  @NotNull public RunConfiguration getConfiguration() { return myConfiguration; }
}
