// Host stand-in (stubs/): the SDKs configured in the IDE, read from options/jdk.table.xml of the
// config directory (<jdk><name value=".."/><homePath value=".."/></jdk> in component ProjectJdkTable).
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only each SDK's name and home path, read once when the table is built; the IDE's table
 * also holds each SDK's type, version and roots and changes as SDKs are added.
 */
public class ProjectJdkTable {
  private final List<Sdk> mySdks = new ArrayList<>();

  public ProjectJdkTable() {
    File file = new File(PathManager.getOptionsPath(), "jdk.table.xml");
    if (!file.isFile()) return;
    try {
      for (Object component : new SAXBuilder().build(file).getRootElement().getChildren("component")) {
        for (Object jdk : ((Element)component).getChildren("jdk")) {
          String name = value((Element)jdk, "name");
          String home = value((Element)jdk, "homePath");
          if (name != null) mySdks.add(new Sdk() {
            @NotNull @Override public String getName() { return name; }
            @Override public String getHomePath() { return home; }
          });
        }
      }
    }
    catch (JDOMException | IOException e) {
      throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage(), e);
    }
  }

  @NotNull public static ProjectJdkTable getInstance() { return ApplicationManager.getApplication().getService(ProjectJdkTable.class); }

  @Nullable public Sdk findJdk(@NotNull String name) {
    for (Sdk sdk : mySdks) {
      if (sdk.getName().equals(name)) return sdk;
    }
    return null;
  }

  @Nullable private static String value(@NotNull Element jdk, @NotNull String child) {
    Element element = jdk.getChild(child);
    return element == null ? null : element.getAttributeValue("value");
  }
}
