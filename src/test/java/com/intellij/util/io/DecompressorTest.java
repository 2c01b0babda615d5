package com.intellij.util.io;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class DecompressorTest {
  @Test
  void tarGzKeepsLongNamesAndExecutables(@TempDir Path dir) throws Exception {
    Path src = dir.resolve("src");
    String longDir = "go/" + "very-long-directory-name/".repeat(6);
    Files.createDirectories(src.resolve(longDir));
    Files.writeString(src.resolve(longDir + "file.go"), "package p\n");
    Files.createDirectories(src.resolve("go/bin"));
    Path tool = Files.writeString(src.resolve("go/bin/go"), "#!/bin/sh\n");
    assumeTrue(tool.toFile().setExecutable(true));
    Path archive = dir.resolve("sdk.tar.gz");
    Process tar = new ProcessBuilder("tar", "--format=pax", "-czf", archive.toString(), "-C", src.toString(), "go").inheritIO().start();
    assumeTrue(tar.waitFor() == 0, "tar is not available");

    Path out = dir.resolve("out");
    new Decompressor.Tar(archive.toFile()).extract(out.toFile());
    assertEquals("package p\n", Files.readString(out.resolve(longDir + "file.go")));
    assertTrue(Files.isExecutable(out.resolve("go/bin/go")));
  }
}
