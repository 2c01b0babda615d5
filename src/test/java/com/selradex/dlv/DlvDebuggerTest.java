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
    String out = launch("debug", dir.toString(), main + ":12", "total + 10", "p.Z");
    assertTrue(out.contains("""
      Breakpoint reached: main.go:12
      Paused in Goroutine 1 main.main at main.main main.go:12
      Frames:
        main.main main.go:12
        runtime.main proc.go:"""), out);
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
    assertTrue(out.contains("total 2 (1, 2) 1.5s\nDisconnected\n") && out.endsWith("Debugger finished with exit code 0\n"), out);
  }
}
