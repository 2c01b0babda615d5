// Host stand-in (stubs/): the stand-in's network: a small HTTP server on 127.0.0.1 that serves the
// files of a local directory (GET of a file under it, else 404). Downloads reach it through the
// idea.download.mirror setting of HttpRequests.
package com.intellij.idea;

import com.sun.net.httpserver.HttpServer;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class DirectoryServer implements AutoCloseable {
  private final HttpServer myServer;

  /** Port 0 takes a free one. */
  public DirectoryServer(@NotNull Path directory, int port) throws IOException {
    Path root = directory.toAbsolutePath().normalize();
    myServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    myServer.createContext("/", exchange -> {
      Path file = root.resolve(exchange.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
      if ("GET".equals(exchange.getRequestMethod()) && file.startsWith(root) && Files.isRegularFile(file)) {
        byte[] content = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream body = exchange.getResponseBody()) {
          body.write(content);
        }
      }
      else {
        exchange.sendResponseHeaders(404, -1);
      }
      exchange.close();
    });
    myServer.start();
  }

  /** The base URL, e.g. http://127.0.0.1:8080. */
  @NotNull public String getUrl() { return "http://127.0.0.1:" + myServer.getAddress().getPort(); }

  @Override public void close() { myServer.stop(0); }
}
