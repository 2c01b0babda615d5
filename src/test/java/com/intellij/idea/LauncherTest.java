package com.intellij.idea;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LauncherTest {
  @Test
  void unknownCommandPrintsUsage() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(2, Launcher.run(new String[]{"frobnicate"}, new PrintStream(out, true, StandardCharsets.UTF_8)));
    assertTrue(out.toString(StandardCharsets.UTF_8).startsWith("usage: launcher COMMAND ARGS"));
  }
}
