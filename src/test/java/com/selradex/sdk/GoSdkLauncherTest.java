package com.selradex.sdk;

import com.intellij.idea.DirectoryServer;
import com.intellij.idea.Launcher;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GoSdkLauncherTest {
  /** Runs the launcher; the exit code, then all it and the host printed. */
  static String run(String... args) {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    PrintStream out = new PrintStream(buffer, true, StandardCharsets.UTF_8), stdout = System.out;
    System.setOut(out);
    try {
      int code = Launcher.run(args, out);
      return code + "\n" + buffer.toString(StandardCharsets.UTF_8);
    }
    finally {
      System.setOut(stdout);
    }
  }

  @Test
  void addLocalSdkListsOnlyValidHomes(@TempDir Path dir) throws Exception {
    String goroot = GoSdkUtil.suggestSdkDirectory().getPath();
    String added = run("sdk", "add", goroot);
    assertTrue(added.matches("(?s).*\nGo 1\\.\\d+[.\\d]*  " + goroot + "\n.*"), added);
    String empty = run("sdk", "add", dir.toString());
    assertTrue(empty.contains("not a valid home for Go SDK") && !empty.contains("  " + dir), empty);
    Files.writeString(dir.resolve("VERSION"), "go1.20");
    String noSources = run("sdk", "add", dir.toString());
    assertTrue(noSources.contains("has no sources") && !noSources.contains("Go 1.20"), noSources);
  }

  @Test
  void downloadInstallsVerifiedArchiveOnly(@TempDir Path dir) throws Exception {
    Path go = Files.createDirectories(dir.resolve("build/go/src/fmt"));
    Files.writeString(go.resolve("print.go"), "package fmt\n");
    Files.writeString(dir.resolve("build/go/VERSION"), "go1.99.1");
    Path mirror = Files.createDirectories(dir.resolve("mirror/golang"));
    String os = com.selradex.util.GoUtil.systemOS() + "-" + com.selradex.util.GoUtil.systemArch();
    for (String version : new String[]{"1.99.1", "1.99.2"}) {
      Path archive = mirror.resolve("go" + version + "." + os + ".tar.gz");
      assertEquals(0, new ProcessBuilder("tar", "czf", archive.toString(), "-C", dir.resolve("build").toString(), "go").start().waitFor());
      Files.writeString(Path.of(archive + ".sha256"), version.endsWith("1") ? DigestUtils.sha256Hex(Files.readAllBytes(archive)) : "0123");
    }
    try (DirectoryServer server = new DirectoryServer(dir.resolve("mirror"), 0)) {
      System.setProperty("idea.download.mirror", server.getUrl());
      String installed = run("sdk", "download", "1.99.1", dir.resolve("sdks").toString());
      assertTrue(installed.startsWith("0\n") && installed.contains("Go SDK 1.99.1 installed") &&
                 installed.contains("Go 1.99.1  " + dir.resolve("sdks/go1.99.1")), installed);
      assertTrue(Files.isRegularFile(dir.resolve("sdks/go1.99.1/src/fmt/print.go")));
      String refused = run("sdk", "download", "1.99.2", dir.resolve("sdks").toString());
      assertTrue(refused.startsWith("1\n") && refused.contains("Checksum of the downloaded file does not match"), refused);
      assertFalse(Files.exists(dir.resolve("sdks/go1.99.2")));
    }
    finally {
      System.clearProperty("idea.download.mirror");
    }
  }

  @Test
  void convertMovesTheOldSdkLibraryToGoroot(@TempDir Path dir) throws Exception {
    Path idea = Files.createDirectories(dir.resolve(".idea/libraries")).getParent();
    Files.writeString(idea.resolve("misc.xml"), "<project version=\"4\"><component name=\"ProjectRootManager\" project-jdk-name=\"Go 1.9\" " +
                                                 "project-jdk-type=\"Go SDK\"/></project>");
    Files.writeString(idea.resolve("modules.xml"), "<project version=\"4\"><component name=\"ProjectModuleManager\"><modules>" +
                                                    "<module filepath=\"$PROJECT_DIR$/p.iml\"/></modules></component></project>");
    Files.writeString(dir.resolve("p.iml"), "<module type=\"GO_MODULE\" version=\"4\"><component name=\"NewModuleRootManager\">" +
                                            "<orderEntry type=\"library\" name=\"Go SDK\" level=\"project\"/></component></module>");
    String goroot = GoSdkUtil.suggestSdkDirectory().getPath();
    Files.writeString(idea.resolve("libraries/Go_SDK.xml"), "<component name=\"libraryTable\"><library name=\"Go SDK\"><CLASSES>" +
                                                             "<root url=\"file://" + goroot + "/src\"/></CLASSES></library></component>");
    String output = run("convert", dir.toString());
    assertTrue(output.contains("deleted: .idea/libraries/Go_SDK.xml") && output.contains("<component name=\"GOROOT\" path=\"" + goroot + "\" />") &&
               output.contains("<module type=\"WEB_MODULE\"") && output.contains("<component name=\"Go\" enabled=\"true\" />") &&
               !output.contains("ProjectRootManager") && !output.contains("orderEntry"), output);
    assertFalse(Files.exists(idea.resolve("libraries")));
    assertEquals("0\n", run("convert", dir.toString()));
  }
}
