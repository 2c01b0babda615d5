// Host stand-in (stubs/): file and path helpers.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

  public static int pathHashCode(String path) {
    return toCanonicalPath(path == null ? "" : path).hashCode();
  }

  public static void appendToFile(@NotNull File file, @NotNull String text) throws IOException {
    Files.writeString(file.toPath(), text, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
  }

  @NotNull public static File createTempFile(@NotNull String prefix, @Nullable String suffix, boolean deleteOnExit) throws IOException {
    File file = Files.createTempFile(prefix, suffix).toFile();
    if (deleteOnExit) file.deleteOnExit();
    return file;
  }

  /** Deleted on exit with its contents when asked. */
  @NotNull public static File createTempDirectory(@NotNull String prefix, @Nullable String suffix, boolean deleteOnExit) throws IOException {
    File dir = Files.createTempDirectory(prefix + (suffix == null ? "" : suffix)).toFile();
    if (deleteOnExit) Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(dir)));
    return dir;
  }

  /** Whether the directory exists now. */
  public static boolean createDirectory(@NotNull File dir) { return dir.mkdirs() || dir.isDirectory(); }

  /** Deletes the file or directory tree; whether nothing is left. */
  public static boolean delete(@NotNull File file) {
    File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
    if (children != null) for (File child : children) delete(child);
    return file.delete() || !file.exists();
  }

  /** The IDE deletes in the background; the stand-in at once. */
  public static void asyncDelete(@NotNull File file) { delete(file); }

  /** The name with the characters a file name may not hold replaced by '_'. */
  @NotNull public static String sanitizeFileName(@NotNull String name) { return name.replaceAll("[^\\w.\\-]", "_"); }

  public static void writeToFile(@NotNull File file, @NotNull String text) throws IOException {
    Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
  }

  /** The name without the part from its last dot: "util.go" gives "util". */
  @NotNull public static String getNameWithoutExtension(@NotNull String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }
}
