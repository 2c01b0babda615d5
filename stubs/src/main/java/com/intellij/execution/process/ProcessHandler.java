// Host stand-in (stubs/): controls a process and tells its listeners about its start, output and end.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public abstract class ProcessHandler extends UserDataHolderBase {
  private enum State { INITIAL, RUNNING, TERMINATING, TERMINATED }

  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch myTerminated = new CountDownLatch(1);
  /** What waits for startNotify: an end reported before the start is told after it. */
  private final List<Runnable> myAfterStart = new ArrayList<>();
  private State myState = State.INITIAL;
  private volatile Integer myExitCode;

  protected abstract void destroyProcessImpl();

  protected abstract void detachProcessImpl();

  public abstract boolean detachIsDefault();

  @Nullable
  public abstract OutputStream getProcessInput();

  /** Whether closing the run ends the process without asking the user. */
  public boolean isSilentlyDestroyOnClose() { return false; }

  public void startNotify() {
    List<Runnable> pending;
    synchronized (this) {
      if (myState != State.INITIAL) return;
      myState = State.RUNNING;
      pending = new ArrayList<>(myAfterStart);
      myAfterStart.clear();
    }
    fire(l -> l.startNotified(new ProcessEvent(this)));
    pending.forEach(Runnable::run);
  }

  public void destroyProcess() {
    if (beginTermination(true)) destroyProcessImpl();
  }

  public void detachProcess() {
    if (beginTermination(false)) detachProcessImpl();
  }

  private boolean beginTermination(boolean destroy) {
    synchronized (this) {
      if (myState == State.TERMINATING || myState == State.TERMINATED) return false;
      if (myState == State.RUNNING) myState = State.TERMINATING;
    }
    fire(l -> l.processWillTerminate(new ProcessEvent(this), destroy));
    return true;
  }

  /** Reports the end of the process with its exit code. */
  protected void notifyProcessTerminated(int exitCode) { notifyTerminated(exitCode); }

  /** Reports that the host no longer follows the process; listeners see it as ended with code 0. */
  protected void notifyProcessDetached() { notifyTerminated(null); }

  private void notifyTerminated(Integer exitCode) {
    synchronized (this) {
      if (myState == State.INITIAL) {
        myAfterStart.add(() -> notifyTerminated(exitCode));
        return;
      }
      if (myState == State.TERMINATED) return;
      myState = State.TERMINATED;
      myExitCode = exitCode;
    }
    try {
      fire(l -> l.processTerminated(new ProcessEvent(this, exitCode == null ? 0 : exitCode)));
    }
    finally {
      myTerminated.countDown();
    }
  }

  public void notifyTextAvailable(@NotNull String text, @NotNull Key<?> outputType) {
    ProcessEvent event = new ProcessEvent(this, text);
    fire(l -> l.onTextAvailable(event, outputType));
  }

  private void fire(Consumer<ProcessListener> event) {
    for (ProcessListener listener : myListeners) event.accept(listener);
  }

  public void addProcessListener(@NotNull ProcessListener listener) { myListeners.add(listener); }

  public void removeProcessListener(@NotNull ProcessListener listener) { myListeners.remove(listener); }

  public synchronized boolean isStartNotified() { return myState != State.INITIAL; }

  /** The exit code once the process has ended; null while it runs or when it was detached. */
  @Nullable public Integer getExitCode() { return myExitCode; }

  /** Waits until the end has been told to all listeners; false if interrupted. */
  public boolean waitFor() {
    try {
      myTerminated.await();
      return true;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  /** As {@link #waitFor()}, but at most the given time; false if the process has not ended by then. */
  public boolean waitFor(long timeoutMillis) {
    try {
      return myTerminated.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }
}
