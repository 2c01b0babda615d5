// Host stand-in (stubs/): reads class-path resources.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ResourceUtil {
  private ResourceUtil() {}

  /** The resource basePath + fileName next to the class, or null. */
  @Nullable public static InputStream getResourceAsStream(@NotNull Class<?> loaderClass, @NotNull String basePath, @NotNull String fileName) {
    String path = (basePath.endsWith("/") ? basePath : basePath + "/") + fileName;
    return loaderClass.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
  }

  /** Reads the stream as UTF-8 and closes it. */
  @NotNull public static String loadText(@NotNull InputStream in) throws IOException {
    try (in) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
