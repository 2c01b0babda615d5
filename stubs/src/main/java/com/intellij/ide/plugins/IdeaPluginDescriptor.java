// Host stand-in (stubs/): a loaded plug-in as its plugin.xml describes it.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;

public interface IdeaPluginDescriptor {
  @NotNull PluginId getPluginId();
  String getName();
  /** Shipped with the IDE rather than installed by the user. */
  boolean isBundled();
}
