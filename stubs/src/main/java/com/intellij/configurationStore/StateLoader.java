// Host stand-in (stubs/): loads the saved state of a persistent component when it is made: the
// <component name="(State name)"> of its storage file (in the project's .idea, or the application's
// options directory), whose <option name=".." value=".."/> set the public fields or setters of a new
// state object; the component gets loadState with it, or noStateLoaded when nothing was saved. save writes
// a component's state back in that form. It also reads and writes the settings files the stand-in keeps
// itself under the config path.
package com.intellij.configurationStore;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.JDOMUtil;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.serialization.JDomSerializationUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;

public final class StateLoader {
  private StateLoader() {}

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void load(@NotNull PersistentStateComponent component, @NotNull Path settingsDir) {
    State annotation = component.getClass().getAnnotation(State.class);
    Object state = component.getState();
    if (annotation == null || state == null) return;
    for (Storage storage : annotation.storages()) {
      Path file = settingsDir.resolve(storage.value());
      Element root = loadRoot(file);
      Element saved = root != null ? JDomSerializationUtil.findComponent(root, annotation.name()) : null;
      if (saved == null) continue;
      try {
        Object loaded = state.getClass().getDeclaredConstructor().newInstance();
        readOptions(saved, loaded);
        component.loadState(loaded);
        return;
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot load " + annotation.name() + " from " + file + ": " + e.getMessage(), e);
      }
    }
    component.noStateLoaded();
  }

  /** Writes the state's public fields as the options of its component in its first storage file, other components kept. */
  public static void save(@NotNull PersistentStateComponent<?> component, @NotNull Path settingsDir) {
    State annotation = component.getClass().getAnnotation(State.class);
    Object state = component.getState();
    if (annotation == null || state == null) return;
    Path file = settingsDir.resolve(annotation.storages()[0].value());
    Element root = loadRoot(file);
    if (root == null) root = new Element("application");
    Element saved = JDomSerializationUtil.findOrCreateComponentElement(root, annotation.name());
    saved.removeContent();
    try {
      writeOptions(state, saved);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot save " + annotation.name() + " to " + file + ": " + e.getMessage(), e);
    }
    save(file, root);
  }

  /** The root element of a settings file, null when there is none. */
  @Nullable public static Element loadRoot(@NotNull Path file) {
    try {
      return Files.isRegularFile(file) ? new SAXBuilder().build(file.toFile()).getRootElement() : null;
    }
    catch (JDOMException | IOException e) {
      throw new IllegalStateException("Cannot load " + file + ": " + e.getMessage(), e);
    }
  }

  /** Writes the settings file, its directory made when missing. */
  public static void save(@NotNull Path file, @NotNull Element root) {
    try {
      Files.createDirectories(file.getParent());
      JDOMUtil.writeDocument(root.getDocument() != null ? root.getDocument() : new Document(root), file.toFile(), "\n");
    }
    catch (IOException e) {
      throw new UncheckedIOException("Cannot save " + file + ": " + e.getMessage(), e);
    }
  }

  /** Sets the public fields or setters of the state that the element's options name. */
  public static void readOptions(@NotNull Element element, @NotNull Object state) throws ReflectiveOperationException {
    for (Object option : element.getChildren("option")) {
      set(state, ((Element)option).getAttributeValue("name"), ((Element)option).getAttributeValue("value"));
    }
  }

  /** Adds an option to the element for each public field of the state. */
  public static void writeOptions(@NotNull Object state, @NotNull Element element) throws ReflectiveOperationException {
    for (Field field : state.getClass().getFields()) {
      if (Modifier.isStatic(field.getModifiers())) continue;
      element.addContent(new Element("option").setAttribute("name", field.getName()).setAttribute("value", String.valueOf(field.get(state))));
    }
  }

  private static void set(Object state, String name, String value) throws ReflectiveOperationException {
    if (name == null || value == null) return;
    for (Field field : state.getClass().getFields()) {
      if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
        field.set(state, convert(value, field.getType()));
        return;
      }
    }
    String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (Method method : state.getClass().getMethods()) {
      if (method.getName().equals(setter) && method.getParameterCount() == 1) {
        method.invoke(state, convert(value, method.getParameterTypes()[0]));
        return;
      }
    }
  }

  private static Object convert(String value, Class<?> type) {
    if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(value);
    if (type == int.class || type == Integer.class) return Integer.parseInt(value);
    return value;
  }
}
