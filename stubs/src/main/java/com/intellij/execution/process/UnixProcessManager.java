// Host stand-in (stubs/): process ids, signals and the process list on Unix, through ps and kill.
package com.intellij.execution.process;

import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class UnixProcessManager {
  private UnixProcessManager() {}

  public static int getProcessId(@NotNull Process process) { return (int)process.pid(); }

  /** Sends the signal to the process; returns 0 on success. */
  public static int sendSignal(int pid, int signal) {
    try {
      return new ProcessBuilder("kill", "-" + signal, String.valueOf(pid)).redirectErrorStream(true).start().waitFor();
    }
    catch (IOException e) {
      return -1;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return -1;
    }
  }

  /** A ps command listing every process as "PPID PID COMMAND ARGS...", without a header line. */
  @NotNull
  public static String[] getPSCmd(boolean isShortenCommand) {
    return new String[]{"ps", "-e", "-o", "ppid=,pid=," + (isShortenCommand ? "comm=" : "args=")};
  }

  /** Runs the command and hands each line of its output, trimmed, to the processor until it returns false. */
  public static void processPSOutput(@NotNull String[] cmd, @NotNull Processor<? super String> processor) {
    try {
      Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
        for (String line; (line = reader.readLine()) != null; ) {
          if (!processor.process(line.trim())) break;
        }
      }
      finally {
        process.destroy();
      }
    }
    catch (IOException ignored) {
      // no ps: no processes to tell about
    }
  }
}
