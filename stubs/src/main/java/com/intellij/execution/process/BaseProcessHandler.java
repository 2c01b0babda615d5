// Host stand-in (stubs/): the handler of a java.lang.Process. From startNotify on, one thread reads
// stdout and one stderr and hand the text to the listeners; a third waits for the exit and reports
// it once the output is read.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.util.io.BaseOutputReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public abstract class BaseProcessHandler<T extends Process> extends ProcessHandler {
  /** How long the readers may go on after the exit: a child that inherited the streams can keep them open. */
  private static final long READERS_GRACE_MILLIS = 2000;
  protected final T myProcess;
  protected final String myCommandLine;
  protected final Charset myCharset;
  private volatile boolean myDetached;

  protected BaseProcessHandler(@NotNull T process, @Nullable String commandLine, @Nullable Charset charset) {
    myProcess = process;
    myCommandLine = commandLine;
    myCharset = charset != null ? charset : Charset.defaultCharset();
  }

  @NotNull public T getProcess() { return myProcess; }

  @NotNull public Charset getCharset() { return myCharset; }

  /** How the output streams are read. */
  @NotNull
  protected BaseOutputReader.Options readerOptions() { return new BaseOutputReader.Options(); }

  @Override
  public void startNotify() {
    if (isStartNotified()) return;
    super.startNotify();
    BaseOutputReader.Options options = readerOptions();
    BaseOutputReader out = reader(myProcess.getInputStream(), ProcessOutputTypes.STDOUT, options);
    BaseOutputReader err = reader(myProcess.getErrorStream(), ProcessOutputTypes.STDERR, options);
    Thread waiter = new Thread(() -> {
      int exitCode;
      try {
        exitCode = myProcess.waitFor();
        out.waitFor(READERS_GRACE_MILLIS);
        err.waitFor(READERS_GRACE_MILLIS);
      }
      catch (InterruptedException e) {
        return;
      }
      if (!myDetached) notifyProcessTerminated(exitCode);
    }, "Waiting for " + myCommandLine);
    waiter.setDaemon(true);
    waiter.start();
  }

  private BaseOutputReader reader(InputStream stream, Key<?> outputType, BaseOutputReader.Options options) {
    BaseOutputReader reader = new BaseOutputReader(stream, myCharset, options) {
      @Override
      protected void onTextAvailable(@NotNull String text) {
        // after a detach the stream is still drained, so the process does not block on a full pipe
        if (!myDetached) notifyTextAvailable(text, outputType);
      }
    };
    reader.start(outputType + " of " + myCommandLine);
    return reader;
  }

  @Override
  protected void destroyProcessImpl() { myProcess.destroy(); }

  @Override
  protected void detachProcessImpl() {
    myDetached = true;
    notifyProcessDetached();
  }

  @Override
  public boolean detachIsDefault() { return false; }

  @Override
  public OutputStream getProcessInput() { return myProcess.getOutputStream(); }
}
