/*
 * Registers the "Go Test" run configuration type with one factory, whose template configurations
 * are GoTestRunConfigurations named after the display name. getInstance finds the registered
 * instance through the platform, and the producer reaches the factory through it.
 */
package com.selradex.execution.testing;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * "Go Test" configurations: go test on a package, files or a directory tree.
 */
public class GoTestRunConfigurationType implements ConfigurationType {
  /**
   * Created once per type instance. getConfigurationFactories wraps this same factory in a new
   * array on each call.
   */
  private final ConfigurationFactory myFactory = new ConfigurationFactory(this) {
    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
      return new GoTestRunConfiguration(project, getDisplayName(), this);
    }
  };

  @NotNull
  public static GoTestRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(GoTestRunConfigurationType.class);
  }

  @NotNull
  @Override
  public String getId() {
    // The platform identifies the type by this id, not by its display name, so a change separates
    // stored configurations from it.
    return "GoTestRunConfiguration";
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return "Go Test";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{myFactory};
  }
}
