// Host stand-in (stubs/): HTTP requests. There is no network: when the system property
// idea.download.mirror is set (e.g. http://127.0.0.1:8080), it takes the place of the scheme, host
// and port of every URL, so a local server answers.
package com.intellij.util.io;

import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class HttpRequests {
  private HttpRequests() {}

  @NotNull public static RequestBuilder request(@NotNull String url) { return new RequestBuilder(url); }

  public static class RequestBuilder {
    private final String myUrl;

    RequestBuilder(@NotNull String url) { myUrl = url; }

    /**
     * The indicator is ignored in this stub, while the platform reports the transfer's progress to
     * it and stops once it is cancelled.
     */
    @NotNull public String readString(@Nullable ProgressIndicator indicator) throws IOException {
      try (InputStream in = open()) {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
    }

    public void saveToFile(@NotNull Path file, @Nullable ProgressIndicator indicator) throws IOException {
      try (InputStream in = open()) {
        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
      }
    }

    private InputStream open() throws IOException {
      String url = myUrl;
      String mirror = System.getProperty("idea.download.mirror");
      if (mirror != null && !mirror.isEmpty()) {
        URI uri = URI.create(url);
        url = mirror.replaceAll("/+$", "") + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
      }
      HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
      connection.setConnectTimeout(10_000);
      connection.setReadTimeout(60_000);
      int code = connection.getResponseCode();
      if (code / 100 != 2) {
        connection.disconnect();
        throw new IOException("Request failed with status " + code + ": " + url);
      }
      return connection.getInputStream();
    }
  }
}
