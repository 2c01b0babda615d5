// Host stand-in (stubs/): a run configuration a producer made for a place in the code.
package com.intellij.execution.actions;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class ConfigurationFromContext {
  private final RunConfiguration myConfiguration;
  private final PsiElement mySourceElement;

  public ConfigurationFromContext(@NotNull RunConfiguration configuration, @NotNull PsiElement sourceElement) {
    myConfiguration = configuration;
    mySourceElement = sourceElement;
  }

  @NotNull public RunConfiguration getConfiguration() { return myConfiguration; }

  /** The element the configuration was made for. */
  @NotNull public PsiElement getSourceElement() { return mySourceElement; }
}
