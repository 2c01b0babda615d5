// Host stand-in (stubs/): code style settings, with the custom settings objects of languages; each
// is made once, by a constructor taking these settings or by a no-argument one. They are the IDE's
// one scheme, kept in codestyles/Default.xml of the config path: each custom settings object under
// its tag, an <option> a public field, read when made and written by save() (the launcher saves when
// it exits, as the IDE does).
package com.intellij.psi.codeStyle;

import com.intellij.configurationStore.StateLoader;
import com.intellij.openapi.application.PathManager;
import com.intellij.serviceContainer.ComponentManagerImpl;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodeStyleSettings {
  private final Map<Class<?>, Object> myCustomSettings = new ConcurrentHashMap<>();
  private final Path myFile = Path.of(PathManager.getConfigPath(), "codestyles", "Default.xml");

  @NotNull public <T> T getCustomSettings(@NotNull Class<T> settingsClass) {
    return settingsClass.cast(myCustomSettings.computeIfAbsent(settingsClass, this::create));
  }

  private Object create(Class<?> settingsClass) {
    try {
      Object settings = ComponentManagerImpl.newInstance(settingsClass, this);
      Element root = StateLoader.loadRoot(myFile);
      Element saved = root != null ? root.getChild(((CustomCodeStyleSettings)settings).getTagName()) : null;
      if (saved != null) StateLoader.readOptions(saved, settings);
      return settings;
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + settingsClass.getName(), e);
    }
  }

  /** Writes the custom settings made in this run, keeping the others the file holds. */
  public void save() throws ReflectiveOperationException {
    if (myCustomSettings.isEmpty()) return;
    Element root = StateLoader.loadRoot(myFile);
    if (root == null) root = new Element("code_scheme").setAttribute("name", "Default");
    for (Object settings : myCustomSettings.values()) {
      String tagName = ((CustomCodeStyleSettings)settings).getTagName();
      root.removeChildren(tagName);
      Element tag = new Element(tagName);
      StateLoader.writeOptions(settings, tag);
      root.addContent(tag);
    }
    StateLoader.save(myFile, root);
  }
}
