/*
 * Registers the Go Build configuration type with a single factory whose template configurations
 * are application configurations named after the type's display name.
 */
package com.selradex.execution.application;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * "Go Build" configurations: build a file, package or directory and run the binary.
 */
public class GoApplicationRunConfigurationType implements ConfigurationType {
  /**
   * The factory is created once per type instance, so every call of getConfigurationFactories
   * hands out the same factory, though in a new array each time.
   */
  private final ConfigurationFactory myFactory = new ConfigurationFactory(this) {
    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
      return new GoApplicationConfiguration(project, getDisplayName(), GoApplicationRunConfigurationType.this);
    }
  };

  @NotNull
  public static GoApplicationRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(GoApplicationRunConfigurationType.class);
  }

  @NotNull
  @Override
  public String getId() {
    // The id is how saved configurations refer to this type, while the display name is only shown
    // to the user.
    return "GoApplicationRunConfiguration";
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return "Go Build";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{myFactory};
  }
}
