// Host stand-in (stubs/): settings in XML elements: a field as <option name="N" value="V"/>, a custom
// field as <N value="V"/>.
package com.intellij.openapi.util;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JDOMExternalizerUtil {
  private JDOMExternalizerUtil() {}

  /** Writes the field unless its value is the default. */
  public static void writeField(@NotNull Element root, @NotNull String name, @Nullable String value, @Nullable String defaultValue) {
    if (value != null && !value.equals(defaultValue)) root.addContent(new Element("option").setAttribute("name", name).setAttribute("value", value));
  }

  @Nullable
  public static String readField(@NotNull Element parent, @NotNull String name, @Nullable String defaultValue) {
    for (Object child : parent.getChildren("option")) {
      if (name.equals(((Element)child).getAttributeValue("name"))) return ((Element)child).getAttributeValue("value");
    }
    return defaultValue;
  }

  public static void writeCustomField(@NotNull Element parent, @NotNull String name, @Nullable String value) {
    if (value != null) parent.addContent(new Element(name).setAttribute("value", value));
  }

  @Nullable
  public static String readCustomField(@NotNull Element parent, @NotNull String name) {
    Element child = parent.getChild(name);
    return child != null ? child.getAttributeValue("value") : null;
  }
}
