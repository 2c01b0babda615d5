// Host stand-in (stubs/): the registry of advanced settings. A key is declared in plugin.xml
// (<registryKey key=".." defaultValue=".."/>); a system property of the same name overrides its
// value. An undeclared key is an error, as in the IDE.
package com.intellij.openapi.util.registry;

import com.intellij.ide.plugins.PluginManagerCore;
import org.jetbrains.annotations.NotNull;

import java.util.MissingResourceException;

public class Registry {
  @NotNull public static RegistryValue get(@NotNull String key) {
    String value = System.getProperty(key);
    if (value == null) {
      for (PluginManagerCore.ExtensionBean bean : PluginManagerCore.getBeans("com.intellij.registryKey")) {
        if (key.equals(bean.getAttribute("key"))) value = bean.getAttribute("defaultValue");
      }
    }
    if (value == null) throw new MissingResourceException("Registry key " + key + " is not declared", Registry.class.getName(), key);
    return new RegistryValue(key, value);
  }

  public static boolean is(@NotNull String key) { return get(key).asBoolean(); }

  @NotNull public static String stringValue(@NotNull String key) { return get(key).asString(); }
}
