// Host stand-in (stubs/): downloads a URL to a file (through HttpRequests, so the download mirror
// setting applies).
package com.intellij.platform.templates.github;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.io.HttpRequests;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;

public class DownloadUtil {
  public static void downloadContentToFile(@Nullable ProgressIndicator indicator, @NotNull String url, @NotNull File outputFile) throws IOException {
    File parent = outputFile.getParentFile();
    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("Cannot create " + parent);
    HttpRequests.request(url).saveToFile(outputFile.toPath(), indicator);
  }
}
