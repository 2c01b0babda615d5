// Host stand-in (stubs/): factories of completed promises and a collector of results.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds settled promises as new AsyncPromise instances. collectResults counts down the pending
 * promises and settles once the last one is processed.
 */
public final class Promises {
  private Promises() {}

  @NotNull public static <T> Promise<T> resolvedPromise(T result) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setResult(result);
    return promise;
  }

  @NotNull public static <T> Promise<T> resolvedPromise() { return resolvedPromise(null); }

  @NotNull public static <T> Promise<T> nullPromise() { return resolvedPromise(null); }

  @NotNull public static <T> Promise<T> rejectedPromise(@NotNull Throwable error) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setError(error);
    return promise;
  }

  @NotNull public static <T> Promise<T> rejectedPromise(@NotNull String message) { return rejectedPromise(new RuntimeException(message)); }

  @NotNull public static <T> Promise<T> rejectedPromise() { return rejectedPromise("rejected"); }

  @NotNull public static <T> Promise<List<T>> collectResults(@NotNull Collection<? extends Promise<? extends T>> promises) {
    return collectResults(promises, false);
  }

  /**
   * Resolves, in the given order, with the results once all are done. Without ignoreErrors the first
   * rejection rejects the whole; with it, failed promises are left out.
   */
  @SuppressWarnings("unchecked")
  @NotNull public static <T> Promise<List<T>> collectResults(@NotNull Collection<? extends Promise<? extends T>> promises,
                                                             boolean ignoreErrors) {
    List<Promise<? extends T>> all = new ArrayList<>(promises);
    AsyncPromise<List<T>> result = new AsyncPromise<>();
    if (all.isEmpty()) {
      result.setResult(new ArrayList<>());
      return result;
    }
    Object[] values = new Object[all.size()];
    boolean[] failed = new boolean[all.size()];
    AtomicInteger left = new AtomicInteger(all.size());
    for (int i = 0; i < all.size(); i++) {
      int index = i;
      all.get(i)
        .onSuccess(value -> values[index] = value)
        .onError(error -> {
          failed[index] = true;
          if (!ignoreErrors) result.setError(error);
        })
        .onProcessed(__ -> {
          if (left.decrementAndGet() > 0) return;
          List<T> list = new ArrayList<>();
          for (int j = 0; j < values.length; j++) {
            if (!failed[j]) list.add((T)values[j]);
          }
          result.setResult(list);
        });
    }
    return result;
  }
}
