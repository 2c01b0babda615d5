package com.selradex.dlv;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.selradex.execution.GoRunConfigurationsTest.launch;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The debug command: a Go program under the real Delve, stopped at a line of a loop. */
class DlvDebuggerTest {
  @Test
  void stopsShowsFramesAndRenderedValuesEvaluatesAndFinishes(@TempDir Path dir) throws Throwable {
    // A go.mod makes the temp dir a module that the go tool can build.
    Files.writeString(dir.resolve("go.mod"), "module example.com/d\n\ngo 1.19\n");
    Path main = Files.writeString(dir.resolve("main.go"), """
      package main

      import ("fmt"; "time")

      type point struct{ X, Y int }

      func (p point) String() string { return fmt.Sprintf("(%d, %d)", p.X, p.Y) }

      func main() {
      \tp, d, total := point{1, 2}, 1500*time.Millisecond, 0
      \tfor i := 0; i < 2; i++ {
      \t\ttotal += i * p.Y
      \t}
      \tfmt.Println("total", total, p, d)
      }
      """);
    String out = launch("debug", dir.toString(), main + ":12", "total + 10", "p.Z", "&p", "\"é\"");
    assertTrue(out.contains("""
      Breakpoint reached: main.go:12
      Paused in Goroutine 1 main.main at main.main main.go:12
      Frames:
        main.main main.go:12
        runtime.main proc.go:"""), out);
    // i = 1 with total = 0 is the loop's second pass, because the first pass added 0 * 2. total +
    // 10 then gives 10.
    assertTrue(out.contains("""
      Variables:
        p = {main.point} (1, 2)
          X = {int} 1
          Y = {int} 2
        d = {time.Duration} 1500000000 1.5s
        total = {int} 0
        i = {int} 1
      total + 10 = {int} 10
      """), out);
    assertTrue(out.contains("Error: cannot evaluate 'p.Z': p has no member Z (in main.main)\n"), out);
    assertTrue(out.contains("\n&p = {*main.point} (1, 2)\n"), out);
    // a string's length counts bytes: all of "é" is loaded
    assertTrue(out.contains("\n\"é\" = {} \"é\"\n"), out);
    // the program's output and the session's end come on two threads: their order is not fixed
    assertTrue(out.contains("total 2 (1, 2) 1.5s\n") && out.contains("Disconnected\n") && out.endsWith("Debugger finished with exit code 0\n"), out);
  }

  /** A program holding a time, an IP network, a duration and an int (stop at line 15), and a recursion (line 7). */
  static Path program(Path dir) throws Exception {
    Files.writeString(dir.resolve("go.mod"), "module example.com/v\n\ngo 1.19\n");
    return Files.writeString(dir.resolve("main.go"), """
      package main

      import ("fmt"; "net"; "time")

      func depth(n int) int {
      \tif n == 0 {
      \t\treturn 0
      \t}
      \treturn depth(n-1) + 1
      }

      func main() {
      \tt, d, n := time.Date(2021, 3, 4, 5, 6, 7, 0, time.UTC), 1500*time.Millisecond, 255
      \t_, cidr, _ := net.ParseCIDR("10.1.0.0/16")
      \tfmt.Println(t, cidr, d, n, depth(3))
      }
      """);
  }

  @Test
  void timeValuesShowAsTheirRendererFormatsThem(@TempDir Path dir) throws Throwable {
    String out = launch("debug", dir.toString(), program(dir) + ":15");
    // t is shown in its formatted form, but its wall field is still listed as a child.
    assertTrue(out.contains("\n  t = {time.Time} 2021-03-04 05:06:07 +0000\n    wall = {uint64} 0\n"), out);
  }

  @Test
  void rendererOfThePointeeTypeGetsThePointee(@TempDir Path dir) throws Throwable {
    String out = launch("debug", dir.toString(), program(dir) + ":15", "&d");
    // cidr is the *net.IPNet that ParseCIDR returns, yet it shows as net.IPNet: the pointee type's
    // renderer formats it.
    assertTrue(out.contains("\n  cidr = {net.IPNet} 10.1.0.0/16\n    IP = {net.IP} 10.1.0.0\n"), out);
    // &d is rendered as the Duration it points to, and its dereference *&d is listed as its child.
    assertTrue(out.contains("\n&d = {time.Duration} 1500000000 1.5s\n  *&d = {time.Duration} 1500000000 1.5s\n"), out);
  }

  @Test
  void stackTraceIsAsDeepAsTheSettingsSay(@TempDir Path dir) throws Throwable {
    DlvSettings.getInstance().stacktraceDepth = 2;
    try {
      String out = launch("debug", dir.toString(), program(dir) + ":7");
      assertTrue(out.contains("\nFrames:\n  main.depth main.go:7\n  main.depth main.go:9\n  main.depth main.go:9\nVariables:\n"), out);
    }
    finally {
      // Puts 50 back so that later tests in the same JVM see the deeper stack.
      DlvSettings.getInstance().stacktraceDepth = 50;
    }
  }
}
