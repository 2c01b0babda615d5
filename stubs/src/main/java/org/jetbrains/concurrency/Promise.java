// Host stand-in (stubs/): the result of an asynchronous operation, with callbacks chained on it.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

public interface Promise<T> {
  enum State { PENDING, SUCCEEDED, REJECTED }

  @NotNull State getState();

  /** Runs on success with the result. */
  @NotNull Promise<T> onSuccess(@NotNull Consumer<? super T> handler);

  /** Runs on rejection with the error. */
  @NotNull Promise<T> onError(@NotNull Consumer<? super Throwable> handler);

  /** Runs either way, with the result or null. */
  @NotNull Promise<T> onProcessed(@NotNull Consumer<? super T> handler);

  @NotNull <R> Promise<R> then(@NotNull Function<? super T, ? extends R> done);

  @NotNull <R> Promise<R> thenAsync(@NotNull Function<? super T, ? extends Promise<? extends R>> done);

  /** Waits for the result; a rejection is thrown as an ExecutionException. */
  @Nullable T blockingGet(int timeout, @NotNull TimeUnit timeUnit) throws TimeoutException, ExecutionException;
}
