// Host stand-in (stubs/): finds the registered instance of a configuration type.
package com.intellij.execution.configurations;

import com.intellij.ide.plugins.PluginManagerCore;
import org.jetbrains.annotations.NotNull;

public final class ConfigurationTypeUtil {
  private ConfigurationTypeUtil() {}

  @NotNull
  public static <T extends ConfigurationType> T findConfigurationType(@NotNull Class<T> configurationTypeClass) {
    for (Object type : PluginManagerCore.getExtensions("com.intellij.configurationType")) {
      if (configurationTypeClass.isInstance(type)) return configurationTypeClass.cast(type);
    }
    throw new IllegalStateException(configurationTypeClass.getName() + " is not registered as a configurationType");
  }
}
