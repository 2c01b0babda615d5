// Host stand-in (stubs/): reads the plug-in's META-INF/plugin.xml from the class path and hands out
// the extensions registered there, as the IDE would.
package com.intellij.ide.plugins;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.PluginId;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PluginManagerCore {
  private static final String[] CLASS_ATTRIBUTES =
    {"implementationClass", "implementation", "instance", "factoryClass", "serviceImplementation", "class", "className"};
  private static List<ExtensionBean> ourExtensions;
  private static volatile Map<String, List<ExtensionBean>> ourByPoint;

  private PluginManagerCore() {}

  /** One extension as plugin.xml declares it: its extension point, attributes and child texts. */
  public static final class ExtensionBean {
    public final String extensionPoint;
    public final Map<String, String> attributes = new LinkedHashMap<>();
    private Object myInstance;

    ExtensionBean(String extensionPoint) { this.extensionPoint = extensionPoint; }

    public String getAttribute(String name) { return attributes.get(name); }

    public String getClassName() {
      for (String name : CLASS_ATTRIBUTES) {
        if (attributes.containsKey(name)) return attributes.get(name);
      }
      return null;
    }

    public synchronized Object getInstance() {
      if (myInstance == null) {
        try {
          Class<?> type = Class.forName(getClassName());
          String field = getAttribute("fieldName");
          if (field != null) myInstance = type.getField(field).get(null);
          else {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);  // as the IDE, it makes extensions with non-public constructors too
            myInstance = constructor.newInstance();
          }
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Cannot create " + getClassName(), e);
        }
      }
      return myInstance;
    }
  }

  public static synchronized List<ExtensionBean> getAllExtensions() {
    if (ourExtensions == null) {
      ourExtensions = new ArrayList<>();
      try (InputStream in = PluginManagerCore.class.getResourceAsStream("/META-INF/plugin.xml")) {
        if (in != null) read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
      }
      catch (Exception e) {
        throw new IllegalStateException("Cannot read META-INF/plugin.xml", e);
      }
    }
    return ourExtensions;
  }

  private static void read(Element root) {
    ourPlugin = new Descriptor();
    // listeners of project message bus topics are beans "projectListeners.listener" (class, topic), actions
    // "actions.action" and "actions.group" (id, class, text)
    for (String tag : new String[]{"extensions", "projectListeners", "actions"}) {
    NodeList groups = root.getElementsByTagName(tag);
    for (int i = 0; i < groups.getLength(); i++) {
      Element group = (Element)groups.item(i);
      String ns = tag.equals("extensions") ? group.getAttribute("defaultExtensionNs") : tag;
      for (Node n = group.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (!(n instanceof Element)) continue;
        Element e = (Element)n;
        ExtensionBean bean = new ExtensionBean(ns + "." + e.getTagName());
        for (int a = 0; a < e.getAttributes().getLength(); a++) {
          Node attribute = e.getAttributes().item(a);
          bean.attributes.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
          if (c instanceof Element) bean.attributes.put(c.getNodeName(), c.getTextContent().trim());
        }
        ourExtensions.add(bean);
      }
    }
    }
  }

  public static List<ExtensionBean> getBeans(String extensionPoint) {
    Map<String, List<ExtensionBean>> byPoint = ourByPoint;
    if (byPoint == null) {
      byPoint = new HashMap<>();
      for (ExtensionBean bean : getAllExtensions()) byPoint.computeIfAbsent(bean.extensionPoint, p -> new ArrayList<>()).add(bean);
      ourByPoint = byPoint;
    }
    return new ArrayList<>(byPoint.getOrDefault(extensionPoint, List.of()));
  }

  @SuppressWarnings("unchecked")
  public static <T> List<T> getExtensions(String extensionPoint) {
    List<T> result = new ArrayList<>();
    for (ExtensionBean bean : getBeans(extensionPoint)) result.add((T)bean.getInstance());
    return result;
  }

  /** The first extension of the point that is registered for the language. */
  @SuppressWarnings("unchecked")
  public static <T> T forLanguage(String extensionPoint, Language language) {
    for (ExtensionBean bean : getBeans(extensionPoint)) {
      if (language != null && language.getID().equals(bean.getAttribute("language"))) return (T)bean.getInstance();
    }
    return null;
  }

  private static IdeaPluginDescriptor ourPlugin;

  /** The plug-in of META-INF/plugin.xml, loaded from the class path rather than shipped with the IDE. */
  private static final class Descriptor implements IdeaPluginDescriptor {
    @Override public boolean isBundled() { return false; }
  }

  /**
   * The plug-in being run. The stand-in runs exactly one, so every id names it: the plug-in's code
   * asks for itself under the ids of other builds too.
   */
  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    getAllExtensions();
    return ourPlugin;
  }
}
