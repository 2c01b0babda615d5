// Host stand-in (stubs/): makes run configurations of one type from places in the code, and tells
// whether a configuration was made from a place (registered as runConfigurationProducer).
package com.intellij.execution.actions;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RunConfigurationProducer<T extends RunConfiguration> {
  @NotNull public abstract ConfigurationFactory getConfigurationFactory();

  /**
   * Sets the new configuration up for the context; returns false if the context is not one to run.
   * sourceElement starts as the context's element and may be set to the element run.
   */
  protected abstract boolean setupConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context,
                                                           @NotNull Ref<PsiElement> sourceElement);

  public abstract boolean isConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context);

  /** A new configuration of the factory, set up for the context; null if the context is not one to run. */
  @Nullable
  @SuppressWarnings("unchecked")
  public ConfigurationFromContext createConfigurationFromContext(@NotNull ConfigurationContext context) {
    T configuration = (T)getConfigurationFactory().createTemplateConfiguration(context.getProject());
    Ref<PsiElement> sourceElement = new Ref<>(context.getPsiLocation());
    if (!setupConfigurationFromContext(configuration, context, sourceElement)) return null;
    return new ConfigurationFromContext(configuration);
  }
}
