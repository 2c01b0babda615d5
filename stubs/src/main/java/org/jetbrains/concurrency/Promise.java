// Host stand-in (stubs/): a result that arrives later. Only what the program runners need; the
// rest of the promise API comes with org.jetbrains.concurrency.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;

import java.util.function.Consumer;

public interface Promise<T> {
  @NotNull Promise<T> onSuccess(@NotNull Consumer<? super T> handler);

  @NotNull Promise<T> onError(@NotNull Consumer<? super Throwable> rejected);
}
