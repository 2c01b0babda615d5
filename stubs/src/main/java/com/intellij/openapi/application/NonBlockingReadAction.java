// Host stand-in (stubs/): a read action submitted to an executor. It is cancelled when its indicator
// is, or when what it expires with is disposed before it runs. The stand-in's indexes are always
// ready, so smart mode needs no wait.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.CancellablePromise;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class NonBlockingReadAction<T> {
  private final Callable<? extends T> myTask;
  private ProgressIndicator myIndicator;
  private Disposable myParent;

  NonBlockingReadAction(@NotNull Callable<? extends T> task) { myTask = task; }

  @NotNull public NonBlockingReadAction<T> wrapProgress(@NotNull ProgressIndicator indicator) {
    myIndicator = indicator;
    return this;
  }

  @NotNull public NonBlockingReadAction<T> expireWith(@NotNull Disposable parent) {
    myParent = parent;
    return this;
  }

  @NotNull public NonBlockingReadAction<T> inSmartMode(@NotNull Project project) { return this; }

  @NotNull public CancellablePromise<T> submit(@NotNull Executor executor) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    executor.execute(() -> {
      if (myIndicator != null && myIndicator.isCanceled() || myParent != null &&
          (Disposer.isDisposed(myParent) || myParent instanceof ComponentManager && ((ComponentManager)myParent).isDisposed())) {
        promise.cancel(false);
        return;
      }
      try {
        promise.setResult(myTask.call());
      }
      catch (Throwable e) {
        promise.setError(e);
      }
    });
    return promise;
  }
}
