// Host stand-in (stubs/): named string values of the application or of a project; kept in memory.
// A value equal to its default is removed.
package com.intellij.ide.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertiesComponent {
  private final Map<String, String> myValues = new ConcurrentHashMap<>();

  @NotNull public static PropertiesComponent getInstance() { return ApplicationManager.getApplication().getService(PropertiesComponent.class); }

  @NotNull public static PropertiesComponent getInstance(@NotNull Project project) { return project.getService(PropertiesComponent.class); }

  public boolean getBoolean(@NotNull String name) { return getBoolean(name, false); }

  public boolean getBoolean(@NotNull String name, boolean defaultValue) {
    String value = myValues.get(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public void setValue(@NotNull String name, @Nullable String value) {
    if (value == null) myValues.remove(name); else myValues.put(name, value);
  }

  public void setValue(@NotNull String name, boolean value) { setValue(name, String.valueOf(value)); }

  public void setValue(@NotNull String name, boolean value, boolean defaultValue) {
    if (value == defaultValue) unsetValue(name); else setValue(name, value);
  }

  public void unsetValue(@NotNull String name) { myValues.remove(name); }
}
