package com.selradex;

import com.intellij.idea.Launcher;
import org.junit.jupiter.api.function.Executable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** What the launcher and the host print (the host prints to System.out) while something runs. */
public final class Printed {
  public static String by(Executable action) throws Throwable {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(buffer, true, UTF_8));
    try {
      action.execute();
    }
    finally {
      System.setOut(stdout);
    }
    return buffer.toString(UTF_8);
  }

  /** The launcher's exit code, a line break, then all printed. */
  public static String launch(String... args) throws Throwable {
    int[] code = new int[1];
    String printed = by(() -> code[0] = Launcher.run(args, System.out));
    return code[0] + "\n" + printed;
  }

  /** What the launcher prints to its own stream (System.out is not captured); it must exit with 0. */
  public static String out(String... args) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(0, Launcher.run(args, new PrintStream(out, true, UTF_8)));
    return out.toString(UTF_8);
  }
}
