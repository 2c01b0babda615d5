package com.selradex.intentions;

import com.intellij.idea.Launcher;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;
/** Runs intentions the way a user does: through the launcher, on a Go file. */
abstract class IntentionTestBase {
  @TempDir static Path ourDir;
  static int ourCount;

  /**
   * Applies the intention at the caret of a file of package main (a module of its own) through the
   * launcher, the answers given to what it asks; returns what it prints, the package clause left out.
   */
  static String apply(String code, String name, String... answers) throws IOException {
    Path dir = Files.createDirectories(ourDir.resolve("p" + ourCount++));
    Files.writeString(dir.resolve("go.mod"), "module p\n");
    Path file = dir.resolve("main.go");
    String text = "package main\n\n" + code;
    String before = text.substring(0, text.indexOf("<caret>"));
    Files.writeString(file, text.replace("<caret>", ""));
    String at = before.split("\n", -1).length + ":" + (before.length() - before.lastIndexOf('\n'));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    String[] args = Stream.concat(Stream.of("apply", file + ":" + at, name), Stream.of(answers)).toArray(String[]::new);
    Launcher.run(args, new PrintStream(out, true, UTF_8));
    return out.toString(UTF_8).replace("package main\n\n", "");
  }
}
