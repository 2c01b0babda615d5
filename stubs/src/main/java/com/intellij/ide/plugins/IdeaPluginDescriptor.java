// Host stand-in (stubs/): a loaded plug-in as its plugin.xml describes it.
package com.intellij.ide.plugins;

public interface IdeaPluginDescriptor {
  /** Shipped with the IDE rather than installed by the user. */
  boolean isBundled();
}
