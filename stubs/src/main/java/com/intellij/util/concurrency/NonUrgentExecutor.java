// Host stand-in (stubs/): runs tasks that may wait; headless they run on a pooled thread.
package com.intellij.util.concurrency;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Executor;

public final class NonUrgentExecutor implements Executor {
  private static final NonUrgentExecutor INSTANCE = new NonUrgentExecutor();

  private NonUrgentExecutor() {}

  @NotNull public static Executor getInstance() { return INSTANCE; }

  @Override public void execute(@NotNull Runnable command) { ApplicationManager.getApplication().executeOnPooledThread(command); }
}
