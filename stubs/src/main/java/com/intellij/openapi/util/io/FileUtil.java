// Host stand-in (stubs/): file and path helpers.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.Deque;

public class FileUtil {
  @NotNull public static String join(@NotNull String... parts) { return String.join("/", parts); }

  /** The path with "." and ".." segments and repeated slashes collapsed. */
  @NotNull public static String toCanonicalPath(@NotNull String path) {
    Deque<String> parts = new ArrayDeque<>();
    for (String part : path.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      if (part.equals("..") && !parts.isEmpty() && !parts.peekLast().equals("..")) parts.removeLast();
      else parts.addLast(part);
    }
    return (path.startsWith("/") ? "/" : "") + String.join("/", parts);
  }

  public static boolean pathsEqual(String path1, String path2) {
    return path1 == null ? path2 == null : path2 != null && toCanonicalPath(path1).equals(toCanonicalPath(path2));
  }

  public static int comparePaths(String path1, String path2) {
    return toCanonicalPath(path1 == null ? "" : path1).compareTo(toCanonicalPath(path2 == null ? "" : path2));
  }

  public static void appendToFile(@NotNull File file, @NotNull String text) throws IOException {
    Files.writeString(file.toPath(), text, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
  }
}
