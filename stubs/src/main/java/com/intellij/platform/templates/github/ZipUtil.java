// Host stand-in (stubs/): unpacks zip archives; entries may not leave the target directory.
package com.intellij.platform.templates.github;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.NullableFunction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {
  /** Changes the content of an unpacked file; null leaves the file out. */
  public interface ContentProcessor {
    byte @Nullable [] processContent(byte @NotNull [] content, @NotNull File file) throws IOException;
  }

  /**
   * Unpacks the archive into the directory. The path convertor renames entries (null leaves one
   * out); with unwrapSingleTopLevelFolder a sole top directory's contents go straight into the target.
   */
  public static void unzip(@Nullable ProgressIndicator indicator, @NotNull File targetDir, @NotNull File zipArchive,
                           @Nullable NullableFunction<String, String> pathConvertor, @Nullable ContentProcessor contentProcessor,
                           boolean unwrapSingleTopLevelFolder) throws IOException {
    try (ZipFile zip = new ZipFile(zipArchive)) {
      List<ZipEntry> entries = new ArrayList<>();
      for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) entries.add(e.nextElement());
      String top = unwrapSingleTopLevelFolder ? singleTopLevelFolder(entries) : null;
      Path target = targetDir.toPath().toAbsolutePath().normalize();
      for (ZipEntry entry : entries) {
        String name = entry.getName();
        // The sole top folder is cut from each name before the path convertor runs, so the
        // convertor sees the shorter names; the IDE passes the convertor the full entry names,
        // unpacks them, and only then moves the folder's contents up.
        if (top != null) name = name.substring(top.length());
        if (pathConvertor != null) name = pathConvertor.fun(name);
        if (name == null || name.isEmpty()) continue;
        Path path = target.resolve(name).normalize();
        if (!path.startsWith(target)) throw new IOException("Entry outside the target directory: " + entry.getName());
        if (entry.isDirectory()) {
          Files.createDirectories(path);
          continue;
        }
        Files.createDirectories(path.getParent());
        byte[] content = zip.getInputStream(entry).readAllBytes();
        if (contentProcessor != null) content = contentProcessor.processContent(content, path.toFile());
        if (content != null) Files.write(path, content);
      }
    }
  }

  private static String singleTopLevelFolder(List<ZipEntry> entries) {
    String top = null;
    for (ZipEntry entry : entries) {
      int slash = entry.getName().indexOf('/');
      if (slash < 0) return null;
      String folder = entry.getName().substring(0, slash + 1);
      if (top != null && !top.equals(folder)) return null;
      top = folder;
    }
    return top;
  }
}
