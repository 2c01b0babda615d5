// Host stand-in (stubs/): the application of a headless run.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.util.Computable;
import com.intellij.serviceContainer.ComponentManagerImpl;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ApplicationImpl extends ComponentManagerImpl implements Application {
  private final ExecutorService myPool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "Pooled thread");
    thread.setDaemon(true);
    return thread;
  });

  public ApplicationImpl() { super("applicationService"); }

  /**
   * No lock is taken, unlike the IDE.
   */
  @Override public void runReadAction(@NotNull Runnable action) { action.run(); }
  @Override public <T> T runReadAction(@NotNull Computable<T> computation) { return computation.compute(); }
  @Override public void runWriteAction(@NotNull Runnable action) { action.run(); }
  @Override public <T> T runWriteAction(@NotNull Computable<T> computation) { return computation.compute(); }
  /**
   * Runs at once here, while the IDE queues it for the event thread.
   */
  @Override public void invokeLater(@NotNull Runnable runnable) { runnable.run(); }
  @NotNull @Override public Future<?> executeOnPooledThread(@NotNull Runnable action) { return myPool.submit(action); }
  @NotNull @Override public <T> Future<T> executeOnPooledThread(@NotNull Callable<T> action) { return myPool.submit(action); }
}
