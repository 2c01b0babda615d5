// Host stand-in (stubs/): helpers for '/'-separated path strings.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PathUtil {
  private PathUtil() {}

  @NotNull public static String toSystemIndependentName(@NotNull String path) { return path.replace('\\', '/'); }

  /** The last part of the path. */
  @NotNull public static String getFileName(@NotNull String path) {
    String p = toSystemIndependentName(path);
    int end = p.length();
    while (end > 1 && p.charAt(end - 1) == '/') end--;
    return p.substring(p.lastIndexOf('/', end - 1) + 1, end);
  }

  /** The path without its last part; "" when there is no parent. */
  @NotNull public static String getParentPath(@NotNull String path) {
    String p = toSystemIndependentName(path);
    int end = p.length();
    while (end > 1 && p.charAt(end - 1) == '/') end--;
    int slash = p.lastIndexOf('/', end - 1);
    return slash < 0 ? "" : slash == 0 ? "/" : p.substring(0, slash);
  }

  /** The text after the last '.' of the file name, null when there is none. */
  @Nullable public static String getFileExtension(@NotNull String name) {
    String fileName = getFileName(name);
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? null : fileName.substring(dot + 1);
  }

  /** A non-empty name without path separators, NUL or control characters. */
  public static boolean isValidFileName(@NotNull String fileName) {
    if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) return false;
    for (int i = 0; i < fileName.length(); i++) {
      char c = fileName.charAt(i);
      if (c == '/' || c == '\\' || c < ' ' || c == 0x7f) return false;
    }
    return true;
  }
}
