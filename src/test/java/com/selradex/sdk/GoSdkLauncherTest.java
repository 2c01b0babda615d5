/*
 * Runs the launcher's "sdk" and "convert" commands and checks their printed output. The first line
 * of that output is the exit code, and the list of known SDKs is printed as "Go <version>
 * <home>". One test covers which directories are accepted as SDK homes, and another covers
 * installing from a local mirror only when the archive's checksum matches. The last checks that
 * converting an old project replaces its Go SDK library and module settings, and leaves a non-Go
 * project SDK alone.
 */
package com.selradex.sdk;

import com.intellij.idea.DirectoryServer;
import com.selradex.util.GoUtil;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.selradex.Printed.launch;
import static org.junit.jupiter.api.Assertions.*;

class GoSdkLauncherTest {
  /**
   * The Go SDK found on the machine running the tests; these tests need one installed.
   */
  private static final String GOROOT = GoSdkUtil.suggestSdkDirectory().getPath();

  @Test
  void addLocalSdkListsOnlyValidHomes(@TempDir Path dir) throws Throwable {
    // (?s) lets .* span lines; two spaces separate the version from the home path.
    assertTrue(launch("sdk", "add", GOROOT).matches("(?s).*\nGo 1\\.[\\d.]+  " + GOROOT + "\n.*"));
    // The output starts with exit code 2 and the usage text, so "remove" is not taken as an sdk
    // command.
    assertTrue(launch("sdk", "remove", GOROOT).startsWith("2\nusage: launcher COMMAND ARGS"));
    String empty = launch("sdk", "add", dir.toString());
    // A directory with no VERSION file is refused and does not show up in the SDK list.
    assertTrue(empty.contains("not a valid home for Go SDK") && !empty.contains("  " + dir), empty);
    Files.writeString(dir.resolve("VERSION"), "go1.20");
    String noSources = launch("sdk", "add", dir.toString());
    // A VERSION file alone is not enough: without a src directory the home is refused.
    assertTrue(noSources.contains("has no sources") && !noSources.contains("Go 1.20"), noSources);
    Files.createDirectories(dir.resolve("src"));
    Files.writeString(dir.resolve("VERSION"), "go1.21rc2");
    // With src present the home is accepted, and a release-candidate version is listed as written,
    // e.g. "go1.21rc2" becomes "Go 1.21rc2".
    assertTrue(launch("sdk", "add", dir.toString()).contains("\nGo 1.21rc2  " + dir + "\n"));
  }

  @Test
  void downloadInstallsVerifiedArchiveOnly(@TempDir Path dir) throws Throwable {
    // "very-long-directory-name/" is 25 characters, so six of them make 150, and the path exceeds
    // the 100-character name field of a plain tar header; the pax format used below records such
    // long names.
    String longDir = "build/go/src/" + "very-long-directory-name/".repeat(6);
    Files.writeString(Files.createDirectories(dir.resolve(longDir)).resolve("p.go"), "package p\n");
    assertTrue(Files.writeString(Files.createDirectories(dir.resolve("build/go/bin")).resolve("go"), "#!/bin/sh\n").toFile().setExecutable(true));
    Files.writeString(dir.resolve("build/go/VERSION"), "go1.99.1");
    Path mirror = Files.createDirectories(dir.resolve("mirror/golang"));
    for (String version : new String[]{"1.99.1", "1.99.2"}) {
      // The archive is named after the running system's OS and architecture, as in
      // go1.99.1.linux-amd64.tar.gz.
      Path archive = mirror.resolve("go" + version + "." + GoUtil.systemOS() + "-" + GoUtil.systemArch() + ".tar.gz");
      assertEquals(0, new ProcessBuilder("tar", "--format=pax", "-czf", archive.toString(), "-C", dir + "/build", "go").start().waitFor());
      // Only 1.99.1 gets its real SHA-256; 1.99.2 gets "0123", which cannot match.
      Files.writeString(Path.of(archive + ".sha256"), version.endsWith("1") ? DigestUtils.sha256Hex(Files.readAllBytes(archive)) : "0123");
    }
    // Port 0 lets the server pick any free port; its URL is read back from the server.
    try (DirectoryServer server = new DirectoryServer(dir.resolve("mirror"), 0)) {
      System.setProperty("idea.download.mirror", server.getUrl());
      String installed = launch("sdk", "download", "1.99.1", dir + "/sdks");
      assertTrue(installed.startsWith("0\n") && installed.contains("Go SDK 1.99.1 installed\nGo 1.99.1  " + dir + "/sdks/go1.99.1"), installed);
      // longDir.substring(9) drops the nine characters of "build/go/", so the long source path
      // must reappear under the installed home.
      assertTrue(Files.isExecutable(dir.resolve("sdks/go1.99.1/bin/go")) && Files.exists(dir.resolve("sdks/go1.99.1/" + longDir.substring(9) + "p.go")));
      String refused = launch("sdk", "download", "1.99.2", dir + "/sdks");
      assertTrue(refused.startsWith("1\n") && refused.contains("Checksum of the downloaded file does not match"), refused);
      // A refused download leaves no SDK directory behind.
      assertFalse(Files.exists(dir.resolve("sdks/go1.99.2")));
    }
    finally {
      // Cleared in finally so later tests do not see the local mirror.
      System.clearProperty("idea.download.mirror");
    }
  }

  @Test
  void convertMovesTheOldSdkLibraryToGoroot(@TempDir Path dir) throws Throwable {
    // getParent of .idea/libraries gives the .idea directory.
    Path idea = Files.createDirectories(dir.resolve(".idea/libraries")).getParent();
    String component = "<project version=\"4\"><component name=";
    Files.writeString(idea.resolve("misc.xml"), component + "\"ProjectRootManager\" project-jdk-name=\"Go\" project-jdk-type=\"Go SDK\"/></project>");
    Files.writeString(idea.resolve("modules.xml"), component + "\"ProjectModuleManager\"><modules><module filepath=\"$PROJECT_DIR$/p.iml\"/></modules></component></project>");
    Files.writeString(dir.resolve("p.iml"), "<module type=\"GO_MODULE\"><component name=\"NewModuleRootManager\"><orderEntry type=\"inheritedJdk\"/><orderEntry type=\"library\" name=\"Go SDK\"/></component></module>");
    Files.writeString(idea.resolve("libraries/Go_SDK.xml"), "<component><library><CLASSES><root url=\"file://" + GOROOT + "/src\"/></CLASSES></library></component>");
    String output = launch("convert", dir.toString());
    // Conversion deletes the library file, records GOROOT, turns the GO_MODULE into a WEB_MODULE
    // with Go enabled, and drops the ProjectRootManager and orderEntry elements.
    assertTrue(output.contains("deleted: .idea/libraries/Go_SDK.xml") && output.contains("<component name=\"GOROOT\" path=\"" + GOROOT + "\" />") &&
               output.contains("<module type=\"WEB_MODULE\"") && output.contains("<component name=\"Go\" enabled=\"true\" />") &&
               !output.contains("ProjectRootManager") && !output.contains("orderEntry"), output);
    // A second run on the converted project reports nothing converted.
    String again = launch("convert", dir.toString());
    assertFalse(again.contains("converted:"), again);
    // a project whose SDK is not Go keeps it; its Go module is converted
    Path other = Files.createDirectories(dir.resolve("other/.idea"));
    Files.writeString(other.resolve("misc.xml"), component + "\"ProjectRootManager\" project-jdk-name=\"17\" project-jdk-type=\"JavaSDK\"/></project>");
    Files.writeString(other.resolve("modules.xml"), component + "\"ProjectModuleManager\"><modules><module filepath=\"$PROJECT_DIR$/p.iml\"/></modules></component></project>");
    Files.writeString(other.resolveSibling("p.iml"), "<module type=\"GO_MODULE\"><component name=\"NewModuleRootManager\"/></module>");
    assertTrue(launch("convert", other.getParent().toString()).contains("changed: p.iml"));
    // The Java project SDK is kept in misc.xml, while the Go module in p.iml is still changed.
    assertTrue(Files.readString(other.resolve("misc.xml")).contains("project-jdk-type=\"JavaSDK\""));
  }
}
