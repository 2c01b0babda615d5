// Host stand-in (stubs/): which gutter mark providers are on. Headless nobody changes the settings,
// so each provider plugin.xml registers is on as it is by default; one it does not register makes no
// marks.
package com.intellij.codeInsight.daemon;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;

public class LineMarkerSettings {
  @NotNull public static LineMarkerSettings getSettings() { return ApplicationManager.getApplication().getService(LineMarkerSettings.class); }

  public boolean isEnabled(@NotNull LineMarkerProviderDescriptor descriptor) {
    return descriptor.isEnabledByDefault() && PluginManagerCore.getBeans("com.intellij.codeInsight.lineMarkerProvider").stream()
      .anyMatch(bean -> descriptor.getClass().getName().equals(bean.getClassName()));
  }
}
