// Host stand-in (stubs/): which gutter mark providers are on. Each provider plugin.xml registers is on
// as it is by default unless the IDE settings turn it off: options/gutter.xml of the config path,
// <component name="LineMarkerSettings"><option name="(the provider's name)" value="false"/></component>,
// read when asked. One plugin.xml does not register makes no marks.
package com.intellij.codeInsight.daemon;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.serialization.JDomSerializationUtil;

import java.io.File;
import java.io.IOException;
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
    File file = new File(PathManager.getOptionsPath(), "gutter.xml");
    if (name == null || !file.isFile()) return null;
    try {
      Element component = JDomSerializationUtil.findComponent(new SAXBuilder().build(file).getRootElement(), "LineMarkerSettings");
      for (Object option : component != null ? component.getChildren("option") : List.of()) {
        if (name.equals(((Element)option).getAttributeValue("name"))) return ((Element)option).getAttributeValue("value");
      }
      return null;
    }
    catch (JDOMException | IOException e) {
      throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage(), e);
    }
  }
}
