// Host stand-in (stubs/): an extension point; its extensions are those plugin.xml registers under its name.
package com.intellij.openapi.extensions;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public final class ExtensionPointName<T> {
  private final String myName;
  private final Map<Project, List<T>> myProjectExtensions = new ConcurrentHashMap<>();

  private ExtensionPointName(@NotNull String name) { myName = name; }

  @NotNull public static <T> ExtensionPointName<T> create(@NotNull String name) { return new ExtensionPointName<>(name); }

  @NotNull public List<T> getExtensionList() { return PluginManagerCore.getExtensions(myName); }

  @NotNull public Stream<T> extensions() { return getExtensionList().stream(); }

  /** The extensions of a project: one each per project for classes with a constructor taking it. */
  @SuppressWarnings("unchecked")
  @NotNull public Stream<T> extensions(Project project) {
    if (project == null) return extensions();
    // Whether an extension is per project is decided here by whether its class has a constructor
    // taking a Project, where IntelliJ decides it by the area its extension point is declared in.
    return myProjectExtensions.computeIfAbsent(project, p -> {
      List<T> result = new ArrayList<>();
      for (PluginManagerCore.ExtensionBean bean : PluginManagerCore.getBeans(myName)) {
        try {
          Constructor<?> constructor = Class.forName(bean.getClassName()).getDeclaredConstructor(Project.class);
          constructor.setAccessible(true);
          result.add((T)constructor.newInstance(p));
        }
        catch (NoSuchMethodException e) {
          result.add((T)bean.getInstance());
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Cannot create " + bean.getClassName(), e);
        }
      }
      return result;
    }).stream();
  }
}
