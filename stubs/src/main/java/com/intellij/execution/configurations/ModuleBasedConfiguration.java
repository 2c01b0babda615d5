// Host stand-in (stubs/): a run configuration that runs in a module of its project.
package com.intellij.execution.configurations;

import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The module is not saved with the settings here, unlike the platform.
 */
public abstract class ModuleBasedConfiguration<M extends RunConfigurationModule> extends LocatableConfigurationBase {
  private final M myModule;

  protected ModuleBasedConfiguration(@Nullable String name, @NotNull M configurationModule, @NotNull ConfigurationFactory factory) {
    super(configurationModule.getProject(), factory, name);
    myModule = configurationModule;
  }

  @NotNull public M getConfigurationModule() { return myModule; }

  public void setModule(@Nullable Module module) { myModule.setModule(module); }
}
