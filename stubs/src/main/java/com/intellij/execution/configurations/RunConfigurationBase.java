// Host stand-in (stubs/): the base of run configurations: project, factory and name, and the
// reading and writing of the settings to XML, which subclasses extend.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RunConfigurationBase implements RunConfiguration {
  private final Project myProject;
  private final ConfigurationFactory myFactory;
  private String myName;

  protected RunConfigurationBase(@NotNull Project project, @Nullable ConfigurationFactory factory, @Nullable String name) {
    myProject = project;
    myFactory = factory;
    myName = name;
  }

  @NotNull @Override public Project getProject() { return myProject; }

  @Override public ConfigurationFactory getFactory() { return myFactory; }

  @NotNull @Override public String getName() { return myName != null ? myName : ""; }

  @Override public void setName(String name) { myName = name; }

  /** Reads the settings from the configuration's element; the base keeps none of its own there. */
  public void readExternal(@NotNull Element element) throws InvalidDataException {}

  /** Writes the settings into the configuration's element; the base keeps none of its own there. */
  public void writeExternal(@NotNull Element element) throws WriteExternalException {}

  @Override public String toString() { return getName(); }
}
