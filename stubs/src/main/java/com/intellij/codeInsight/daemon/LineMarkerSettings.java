// Host stand-in (stubs/): which gutter mark providers are on. Each provider plugin.xml registers is on
// as it is by default unless the IDE settings turn it off: options/gutter.xml of the config path,
// <component name="LineMarkerSettings"><option name="(the provider's name)" value="false"/></component>,
// read when asked. One plugin.xml does not register makes no marks.
package com.intellij.codeInsight.daemon;

import com.intellij.configurationStore.StateLoader;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.serialization.JDomSerializationUtil;

import java.nio.file.Path;
import java.util.List;

public class LineMarkerSettings {
  @NotNull public static LineMarkerSettings getSettings() { return ApplicationManager.getApplication().getService(LineMarkerSettings.class); }

  public boolean isEnabled(@NotNull LineMarkerProviderDescriptor descriptor) {
    String setting = setting(descriptor.getName());
    return (setting != null ? Boolean.parseBoolean(setting) : descriptor.isEnabledByDefault())
           && PluginManagerCore.getBeans("com.intellij.codeInsight.lineMarkerProvider").stream()
             .anyMatch(bean -> descriptor.getClass().getName().equals(bean.getClassName()));
  }

  /** The value the settings give the provider of that name, null when they give none. */
  @Nullable private static String setting(@Nullable String name) {
    Element root = StateLoader.loadRoot(Path.of(PathManager.getOptionsPath(), "gutter.xml"));
    Element component = root != null ? JDomSerializationUtil.findComponent(root, "LineMarkerSettings") : null;
    for (Object option : component != null ? component.getChildren("option") : List.of()) {
      if (name != null && name.equals(((Element)option).getAttributeValue("name"))) return ((Element)option).getAttributeValue("value");
    }
    return null;
  }
}
