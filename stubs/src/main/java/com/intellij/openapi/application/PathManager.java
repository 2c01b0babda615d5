// Host stand-in (stubs/): the IDE's directories. Home is the idea.home.path property, else the
// working directory; the user's plug-ins are in idea.plugins.path, else config/plugins under home.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public final class PathManager {
  private PathManager() {}

  @NotNull public static String getHomePath() { return System.getProperty("idea.home.path", System.getProperty("user.dir")); }

  @NotNull public static String getPreInstalledPluginsPath() { return getHomePath() + "/plugins"; }

  @NotNull public static String getPluginsPath() { return System.getProperty("idea.plugins.path", getHomePath() + "/config/plugins"); }

  /** The IDE's settings: the idea.config.path property, else config under home. */
  @NotNull public static String getConfigPath() { return System.getProperty("idea.config.path", getHomePath() + "/config"); }

  @NotNull public static String getOptionsPath() { return getConfigPath() + "/options"; }
}
