// Host stand-in (stubs/): the id of a plug-in.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginId {
  private static final Map<String, PluginId> ourIds = new ConcurrentHashMap<>();
  private final String myIdString;

  private PluginId(@NotNull String idString) { myIdString = idString; }

  @NotNull public static PluginId getId(@NotNull String idString) { return ourIds.computeIfAbsent(idString, PluginId::new); }

  @Override public String toString() { return myIdString; }
}
