// Host stand-in (stubs/): a run configuration made from a place in the code, which can suggest its
// own name; the name is "generated" while it is the suggested one.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocatableConfigurationBase extends RunConfigurationBase {
  protected LocatableConfigurationBase(@NotNull Project project, @Nullable ConfigurationFactory factory, @Nullable String name) {
    super(project, factory, name);
  }

  /** The name the configuration's settings suggest, or null. */
  @Nullable public String suggestedName() { return null; }

  public boolean isGeneratedName() {
    String suggested = suggestedName();
    return suggested != null && suggested.equals(getName());
  }

  /** Names the configuration by its suggested name, if it has one. */
  public void setGeneratedName() {
    String suggested = suggestedName();
    if (suggested != null) setName(suggested);
  }
}
