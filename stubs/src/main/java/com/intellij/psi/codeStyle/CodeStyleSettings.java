// Host stand-in (stubs/): code style settings, with the custom settings objects of languages; each
// is made once, by a constructor taking these settings or by a no-argument one.
package com.intellij.psi.codeStyle;

import com.intellij.serviceContainer.ComponentManagerImpl;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodeStyleSettings {
  private final Map<Class<?>, Object> myCustomSettings = new ConcurrentHashMap<>();

  @NotNull public <T> T getCustomSettings(@NotNull Class<T> settingsClass) {
    return settingsClass.cast(myCustomSettings.computeIfAbsent(settingsClass, this::create));
  }

  private Object create(Class<?> settingsClass) {
    try {
      return ComponentManagerImpl.newInstance(settingsClass, this);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + settingsClass.getName(), e);
    }
  }
}
