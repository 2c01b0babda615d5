// Host stand-in (stubs/): finds the <component name=".."> elements of project and module files.
package org.jetbrains.jps.model.serialization;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JDomSerializationUtil {
  private JDomSerializationUtil() {}

  @Nullable public static Element findComponent(@NotNull Element root, @NotNull String componentName) {
    for (Object child : root.getChildren("component")) {
      if (componentName.equals(((Element)child).getAttributeValue("name"))) return (Element)child;
    }
    return null;
  }

  @NotNull public static Element findOrCreateComponentElement(@NotNull Element root, @NotNull String componentName) {
    Element component = findComponent(root, componentName);
    if (component == null) {
      component = new Element("component").setAttribute("name", componentName);
      root.addContent(component);
    }
    return component;
  }
}
