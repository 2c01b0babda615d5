// Host stand-in (stubs/): runs read tasks. Headless on one thread no write action can interrupt one,
// so the task runs at once; it is cancelled only by a ProcessCanceledException of its own.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProcessCanceledException;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.CompletableFuture;

public class ProgressIndicatorUtils {
  @NotNull public static CompletableFuture<?> scheduleWithWriteActionPriority(@NotNull ReadTask task) {
    ProgressIndicatorBase indicator = new ProgressIndicatorBase();
    try {
      ReadTask.Continuation continuation = task.runBackgroundProcess(indicator);
      if (continuation != null) continuation.getAction().run();
    }
    catch (ProcessCanceledException e) {
      task.onCanceled(indicator);
    }
    return CompletableFuture.completedFuture(null);
  }
}
