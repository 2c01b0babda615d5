// Host stand-in (stubs/): named string values of the application or of a project. A value equal to
// its default is removed. A project's are kept in memory; the application's in options/other.xml of
// the config path, read when made and written by save() (the launcher saves when it exits, as the IDE does).
package com.intellij.ide.util;

import com.intellij.configurationStore.StateLoader;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.serialization.JDomSerializationUtil;

import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values can be read back only with getBoolean, whereas the platform's class also offers getValue
 * and getInt.
 */
public class PropertiesComponent {
  private static final String COMPONENT = "PropertiesComponent";
  private final Map<String, String> myValues = new ConcurrentHashMap<>();
  @Nullable private final Path myFile;
  private boolean myModified;

  PropertiesComponent() { myFile = null; }

  PropertiesComponent(@NotNull Application application) {
    myFile = Path.of(PathManager.getOptionsPath(), "other.xml");
    Element root = StateLoader.loadRoot(myFile);
    Element component = root != null ? JDomSerializationUtil.findComponent(root, COMPONENT) : null;
    if (component == null) return;
    for (Object property : component.getChildren("property")) {
      String name = ((Element)property).getAttributeValue("name");
      String value = ((Element)property).getAttributeValue("value");
      if (name != null && value != null) myValues.put(name, value);
    }
  }

  @NotNull public static PropertiesComponent getInstance() { return ApplicationManager.getApplication().getService(PropertiesComponent.class); }

  @NotNull public static PropertiesComponent getInstance(@NotNull Project project) { return project.getService(PropertiesComponent.class); }

  public boolean getBoolean(@NotNull String name) { return getBoolean(name, false); }

  public boolean getBoolean(@NotNull String name, boolean defaultValue) {
    String value = myValues.get(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public void setValue(@NotNull String name, @Nullable String value) {
    if (value == null) myValues.remove(name); else myValues.put(name, value);
    myModified = true;
  }

  public void setValue(@NotNull String name, boolean value) { setValue(name, String.valueOf(value)); }

  public void setValue(@NotNull String name, boolean value, boolean defaultValue) {
    if (value == defaultValue) unsetValue(name); else setValue(name, value);
  }

  public void unsetValue(@NotNull String name) { setValue(name, null); }

  /** Writes the application's values when they changed. */
  public void save() {
    if (myFile == null || !myModified) return;
    Element component = new Element("component").setAttribute("name", COMPONENT);
    new TreeMap<>(myValues).forEach((name, value) -> component.addContent(new Element("property").setAttribute("name", name).setAttribute("value", value)));
    StateLoader.save(myFile, new Element("application").addContent(component));
    myModified = false;
  }
}
