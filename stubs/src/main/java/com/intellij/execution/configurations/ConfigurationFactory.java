// Host stand-in (stubs/): makes the run configurations of a configuration type.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(@NotNull ConfigurationType type) { myType = type; }

  @NotNull public ConfigurationType getType() { return myType; }

  /** A new configuration with the default settings. */
  @NotNull public abstract RunConfiguration createTemplateConfiguration(@NotNull Project project);

  @NotNull public String getId() { return myType.getId(); }

  @NotNull public String getName() { return myType.getDisplayName(); }
}
