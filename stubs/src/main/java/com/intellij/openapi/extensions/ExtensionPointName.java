// Host stand-in (stubs/): an extension point; its extensions are those plugin.xml registers under its name.
package com.intellij.openapi.extensions;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.stream.Stream;

public final class ExtensionPointName<T> {
  private final String myName;

  private ExtensionPointName(@NotNull String name) { myName = name; }

  @NotNull public static <T> ExtensionPointName<T> create(@NotNull String name) { return new ExtensionPointName<>(name); }

  @NotNull public List<T> getExtensionList() { return PluginManagerCore.getExtensions(myName); }

  @NotNull public Stream<T> extensions() { return getExtensionList().stream(); }

  @NotNull public Stream<T> extensions(Project project) { return extensions(); }

  @NotNull public String getName() { return myName; }
}
