// Host stand-in (stubs/): work done in a read action, which the IDE restarts when a write action
// cancels it (onCanceled).
package com.intellij.openapi.progress.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Computable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ReadTask {
  /** What to run after the read action, outside it. */
  public static final class Continuation {
    private final Runnable myAction;

    public Continuation(@NotNull Runnable action) { myAction = action; }

    @NotNull public Runnable getAction() { return myAction; }
  }

  @Nullable public Continuation runBackgroundProcess(@NotNull ProgressIndicator indicator) throws ProcessCanceledException {
    return ApplicationManager.getApplication().runReadAction((Computable<Continuation>)() -> performInReadAction(indicator));
  }

  @Nullable public abstract Continuation performInReadAction(@NotNull ProgressIndicator indicator) throws ProcessCanceledException;

  public abstract void onCanceled(@NotNull ProgressIndicator indicator);
}
