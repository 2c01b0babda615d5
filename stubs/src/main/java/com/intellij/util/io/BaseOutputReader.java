// Host stand-in (stubs/): reads a process's output stream as text, in lines or in chunks as read.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public abstract class BaseOutputReader extends BaseDataReader {
  /** How the output is read: the sleeping policy and whether the text is handed on line by line. */
  public static class Options {
    private static final Options MOSTLY_SILENT = new Options() {
      @Override public SleepingPolicy policy() { return SleepingPolicy.BLOCKING; }
    };

    public SleepingPolicy policy() { return SleepingPolicy.SIMPLE; }

    /** Whether whole lines are handed on; a line the process leaves open is handed on once no more input is waiting. */
    public boolean splitToLines() { return true; }

    public static Options forMostlySilentProcess() { return MOSTLY_SILENT; }
  }

  private final Reader myReader;
  private final Options myOptions;

  protected BaseOutputReader(@NotNull InputStream stream, @NotNull Charset charset, @NotNull Options options) {
    myReader = new InputStreamReader(stream, charset);
    myOptions = options;
  }

  protected abstract void onTextAvailable(@NotNull String text);

  @Override
  protected void doRun() throws IOException {
    char[] buffer = new char[8192];
    StringBuilder line = new StringBuilder();
    try (Reader reader = myReader) {
      for (int n; (n = reader.read(buffer)) >= 0; ) {
        if (!myOptions.splitToLines()) {
          if (n > 0) onTextAvailable(new String(buffer, 0, n));
          continue;
        }
        line.append(buffer, 0, n);
        int start = 0;
        for (int end; (end = line.indexOf("\n", start)) >= 0; start = end + 1) {
          onTextAvailable(line.substring(start, end + 1));
        }
        line.delete(0, start);
        if (line.length() > 0 && !reader.ready()) {
          onTextAvailable(line.toString());
          line.setLength(0);
        }
      }
      if (line.length() > 0) onTextAvailable(line.toString());
    }
  }
}
