/*
 * Checks DlvPositionConverter, built from a local root and the set of file names Delve reports, in
 * both directions. It maps Delve names to files under the root, and local files to the names in
 * that set.
 */
package com.selradex.dlv.location;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Sources built elsewhere or with -trimpath: Delve's names map to the local files and back. */
class DlvPositionConverterTest {
  @TempDir Path dir;

  @Test
  void remoteAndLocalPaths() throws IOException {
    Path main = write("main.go");
    Path cmdMain = write("cmd/tool/main.go");
    VirtualFile root = LocalFileSystem.getInstance().findFileByNioFile(dir);
    // The set mixes module-style names, an absolute build path and a standard library file with no
    // local copy.
    DlvPositionConverter converter = new DlvPositionConverter(List.of(root), Set.of(
      "example.com/app/main.go", "example.com/app/cmd/tool/main.go", "/build/src/example.com/app/util.go", "fmt/print.go"));

    assertEquals(cmdMain.toString(), converter.toLocalFile("example.com/app/cmd/tool/main.go").getPath());
    // An absolute build path that is not itself in the set still maps to the local main.go.
    assertEquals(main.toString(), converter.toLocalFile("/build/src/example.com/app/main.go").getPath());
    // A standard library name has no file under the root, so the result is null.
    assertNull(converter.toLocalFile("fmt/print.go"));

    // Local to remote returns the name in the form the set lists it.
    assertEquals("example.com/app/cmd/tool/main.go", converter.toRemotePath(file(cmdMain)));
    assertEquals("example.com/app/main.go", converter.toRemotePath(file(main)));
    // A local file with no matching name in the set maps to null.
    assertNull(converter.toRemotePath(file(write("other.go"))));
  }

  private Path write(String relativePath) throws IOException {
    Path file = dir.resolve(relativePath);
    Files.createDirectories(file.getParent());
    // The files only need to exist as Go files; their content does not matter here.
    return Files.writeString(file, "package main\n");
  }

  private static VirtualFile file(Path path) {
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }
}
