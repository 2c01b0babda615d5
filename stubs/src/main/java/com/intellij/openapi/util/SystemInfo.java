// Host stand-in (stubs/): the operating system the program runs on.
package com.intellij.openapi.util;

public class SystemInfo {
  private static final String OS = System.getProperty("os.name").toLowerCase();
  public static final boolean isWindows = OS.startsWith("windows");
  public static final boolean isMac = OS.startsWith("mac");
  public static final boolean isUnix = !isWindows;
  public static final boolean isLinux = OS.startsWith("linux");
}
