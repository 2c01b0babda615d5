/*
 * Builds PROGRAM with optimizations and inlining off, runs it under headless Delve on a port the
 * OS picks, and connects a DlvRemoteVmConnection. Requests then go through its DlvCommandProcessor
 * in the order a session would send them: queries, a failing and a conditional breakpoint,
 * continue, stack, arguments, evaluation, clearing the breakpoint, continuing to the exit and
 * detaching. get waits up to 20 seconds on each promise, and error returns the message Delve gave
 * for a failure. Delve is force-destroyed in finally, whether or not the test passes.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.dlv.protocol.DlvRequest;
import org.jetbrains.concurrency.Promise;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Delve protocol through the command processor, against a real headless Delve. */
class DlvProtocolTest {
  private static final String PROGRAM = """
    package main

    type point struct{ X, Y int }

    func add(a, b int) int {
    \tsum := a + b
    \treturn sum
    }

    func main() {
    \tp := point{1, 2}
    \ttotal := 0
    \tfor i := 0; i < 3; i++ {
    \t\ttotal += add(i, p.Y)
    \t}
    \tprintln(total)
    }
    """;

  /**
   * JUnit injects a new temp dir for each test.
   */
  @TempDir Path dir;

  @Test
  void breakpointStackValuesAndEvaluation() throws Exception {
    Files.writeString(dir.resolve("go.mod"), "module example.com/t\n\ngo 1.19\n");
    Path source = Files.writeString(dir.resolve("main.go"), PROGRAM);
    // -N -l keeps variables and calls as written, so breakpoints, arguments and evaluation match
    // the source.
    run(new ProcessBuilder("go", "build", "-gcflags=all=-N -l", "-o", "prog", ".").directory(dir.toFile()).redirectErrorStream(true));
    // Port 0 lets the OS pick a free port, which listeningPort reads from Delve's merged output.
    Process delve = new ProcessBuilder("dlv", "exec", "--headless", "--api-version=2", "--listen=127.0.0.1:0", "./prog")
      .directory(dir.toFile()).redirectErrorStream(true).start();
    try {
      DlvRemoteVmConnection connection = new DlvRemoteVmConnection(DlvDisconnectOption.KILL);
      DlvCommandProcessor processor = get(connection.open(new InetSocketAddress("127.0.0.1", listeningPort(delve)))).getCommandProcessor();

      assertTrue(get(processor.send(new DlvRequest.GetVersion())).TargetGoVersion.startsWith("Go cmd/compile go1."));
      assertFalse(get(processor.send(new DlvRequest.Recorded())).Recorded);
      assertFalse(get(processor.send(new DlvRequest.State(true))).running);
      assertEquals(source.toString(), get(processor.send(new DlvRequest.FindLocation("main.main"))).get(0).file);
      assertTrue(get(processor.send(new DlvRequest.ListSources())).contains(source.toString()));
      // Delve's error texts are what the debug process turns into messages
      String missing = dir.resolve("missing.go").toString();
      assertEquals("could not find file " + missing, error(processor.send(new DlvRequest.CreateBreakpoint(missing, 6, null))));

      // add is called with (i, 2) for i = 0, 1 and 2, so a == 2 first holds on the third call, at
      // i = 2.
      DlvApi.Breakpoint breakpoint = get(processor.send(new DlvRequest.CreateBreakpoint(source.toString(), 6, "a == 2")));
      DlvApi.DebuggerState state = get(processor.send(new DlvRequest.Command("continue")));
      assertEquals(breakpoint.id, state.currentThread.breakPoint.id);
      assertEquals(6, state.currentThread.line);
      assertEquals("main.add", state.currentGoroutine.currentLoc.function.name);
      // The goroutine id is reused for the stack, argument and evaluation requests below.
      long goroutine = state.currentGoroutine.id;
      assertTrue(get(processor.send(new DlvRequest.ListGoroutines())).stream().anyMatch(g -> g.id == goroutine));

      List<DlvApi.Location> frames = get(processor.send(new DlvRequest.Stacktrace(goroutine)));
      assertEquals(List.of("main.add:6", "main.main:14"),
                   frames.subList(0, 2).stream().map(frame -> frame.function.name + ":" + frame.line).toList());

      DlvRequest.DlvLoadConfig config = new DlvRequest.DlvLoadConfig();
      // Frame 0 is add, whose first argument is a.
      DlvApi.Variable a = get(processor.send(new DlvRequest.ListFunctionArgs(0, goroutine, config))).get(0);
      assertEquals("a=2 int", a.name + "=" + a.value + " " + a.type);
      // p lives in main, which is frame 1.
      DlvApi.Variable p = get(processor.send(new DlvRequest.Eval("p", 1, goroutine, config)));
      assertTrue(p.children[1].isInteger());
      assertEquals("main.point X=1 Y=2", p.type + " " + p.children[0].name + "=" + p.children[0].value + " " + p.children[1].name + "=" + p.children[1].value);
      // At this stop a = 2 and b = 2, so a + b * 20 = 2 + 40 = 42.
      assertEquals("42", get(processor.send(new DlvRequest.Eval("a + b * 20", 0, goroutine, config))).value);
      assertEquals("could not find symbol value for nope", error(processor.send(new DlvRequest.Eval("nope", 0, goroutine, config))));

      get(processor.send(new DlvRequest.ClearBreakpoint(breakpoint.id)));
      // With the breakpoint cleared, continue runs to the end and the state reports exited.
      assertTrue(get(processor.send(new DlvRequest.Command("continue"))).exited);
      get(processor.send(new DlvRequest.Detach(true)));
      // Delve has to exit by itself after the detach.
      assertTrue(delve.waitFor(10, TimeUnit.SECONDS));
    }
    finally {
      delve.destroyForcibly();
    }
  }

  private static <T> T get(Promise<T> promise) throws Exception {
    // A failed promise surfaces here as an ExecutionException, which error relies on.
    return promise.blockingGet(20, TimeUnit.SECONDS);
  }

  private static String error(Promise<?> promise) {
    // The cause's message is the error text Delve sent.
    return assertThrows(ExecutionException.class, () -> get(promise)).getCause().getMessage();
  }

  private static void run(ProcessBuilder builder) throws IOException, InterruptedException {
    Process process = builder.start();
    // All output is read before waitFor, so a full pipe cannot stall the build; the output also
    // serves as the failure message.
    String output = new String(process.getInputStream().readAllBytes());
    assertEquals(0, process.waitFor(), output);
  }

  /** Delve prints "API server listening at: 127.0.0.1:PORT" once it listens. */
  private static int listeningPort(Process delve) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(delve.getInputStream()));
    Pattern pattern = Pattern.compile("listening at: 127\\.0\\.0\\.1:(\\d+)");
    // Reads until the banner line matches. If Delve exits before listening, the stream ends and
    // the loop falls through to the exception.
    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
      Matcher matcher = pattern.matcher(line);
      if (matcher.find()) return Integer.parseInt(matcher.group(1));
    }
    throw new IOException("Delve did not start");
  }
}
