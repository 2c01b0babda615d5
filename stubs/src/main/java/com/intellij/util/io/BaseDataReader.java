// Host stand-in (stubs/): a reader that pulls data from a source on a thread of its own.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public abstract class BaseDataReader {
  /**
   * How a reader waits for data. The stand-in's readers block in read() on their own thread, which
   * serves every policy alike.
   */
  public enum SleepingPolicy { SIMPLE, BLOCKING }

  private Thread myThread;

  /** Reads until the source ends. */
  protected abstract void doRun() throws IOException;

  public void start(@NotNull String presentableName) {
    myThread = new Thread(() -> {
      try {
        doRun();
      }
      catch (IOException ignored) {
        // the stream was closed under the reader: its data ends here
      }
    }, "Reader: " + presentableName);
    myThread.setDaemon(true);
    myThread.start();
  }

  /** Waits at most the given time for the reader to reach the end; returns whether it did. */
  public boolean waitFor(long timeoutMillis) throws InterruptedException {
    myThread.join(timeoutMillis);
    return !myThread.isAlive();
  }
}
