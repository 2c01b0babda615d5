package com.selradex;

import com.intellij.openapi.util.SystemInfo;

/**
 * The operating system the IDE runs on, as the Go tools' GOOS tells them apart.
 */
public final class GoOsManager {
  private GoOsManager() {
  }

  public static boolean isLinux() {
    return SystemInfo.isLinux;
  }

  public static boolean isWindows() {
    return SystemInfo.isWindows;
  }

  public static boolean isMac() {
    return SystemInfo.isMac;
  }
}
