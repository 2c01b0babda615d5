// Host stand-in (stubs/): finds the registered instance of a configuration type.
package com.intellij.execution.configurations;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;

public final class ConfigurationTypeUtil {
  private ConfigurationTypeUtil() {}

  @NotNull
  public static <T extends ConfigurationType> T findConfigurationType(@NotNull Class<T> configurationTypeClass) {
    T type = ContainerUtil.findInstance(PluginManagerCore.getExtensions("com.intellij.configurationType"), configurationTypeClass);
    if (type != null) return type;
    throw new IllegalStateException(configurationTypeClass.getName() + " is not registered as a configurationType");
  }
}
