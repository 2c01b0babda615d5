// Host stand-in (stubs/): a promise completed by setResult/setError; callbacks run in the completing
// thread, or at once when it is already complete.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The first call to setResult, setError or cancel settles the promise. Later calls return false
 * and change nothing. get and blockingGet wait on a latch, and callbacks run outside the lock.
 */
public class AsyncPromise<T> implements CancellablePromise<T> {
  private final CountDownLatch myDone = new CountDownLatch(1);
  private final List<Runnable> myCallbacks = new ArrayList<>();
  private State myState = State.PENDING;
  private T myResult;
  private Throwable myError;

  @NotNull @Override public synchronized State getState() { return myState; }

  public void setResult(@Nullable T result) { complete(State.SUCCEEDED, result, null); }

  public boolean setError(@NotNull Throwable error) { return complete(State.REJECTED, null, error); }

  public boolean setError(@NotNull String message) { return setError(new RuntimeException(message)); }

  private boolean complete(State state, T result, Throwable error) {
    List<Runnable> callbacks;
    synchronized (this) {
      if (myState != State.PENDING) return false;
      myState = state;
      myResult = result;
      myError = error;
      callbacks = new ArrayList<>(myCallbacks);
      myCallbacks.clear();
    }
    myDone.countDown();
    callbacks.forEach(Runnable::run);
    return true;
  }

  private void whenDone(Runnable callback) {
    synchronized (this) {
      if (myState == State.PENDING) {
        myCallbacks.add(callback);
        return;
      }
    }
    callback.run();
  }

  @NotNull @Override public Promise<T> onSuccess(@NotNull Consumer<? super T> handler) {
    whenDone(() -> { if (myState == State.SUCCEEDED) handler.accept(myResult); });
    return this;
  }

  @NotNull @Override public Promise<T> onError(@NotNull Consumer<? super Throwable> handler) {
    whenDone(() -> { if (myState == State.REJECTED) handler.accept(myError); });
    return this;
  }

  @NotNull @Override public Promise<T> onProcessed(@NotNull Consumer<? super T> handler) {
    whenDone(() -> handler.accept(myResult));
    return this;
  }

  @NotNull @Override public <R> Promise<R> then(@NotNull Function<? super T, ? extends R> done) {
    AsyncPromise<R> next = new AsyncPromise<>();
    whenDone(() -> {
      if (myState == State.REJECTED) {
        next.setError(myError);
        return;
      }
      try {
        next.setResult(done.apply(myResult));
      }
      catch (Throwable t) {
        next.setError(t);
      }
    });
    return next;
  }

  @NotNull @Override public <R> Promise<R> thenAsync(@NotNull Function<? super T, ? extends Promise<? extends R>> done) {
    AsyncPromise<R> next = new AsyncPromise<>();
    whenDone(() -> {
      if (myState == State.REJECTED) {
        next.setError(myError);
        return;
      }
      try {
        Promise<? extends R> promise = done.apply(myResult);
        if (promise == null) {
          next.setResult(null);
        }
        else {
          promise.onSuccess(next::setResult).onError(next::setError);
        }
      }
      catch (Throwable t) {
        next.setError(t);
      }
    });
    return next;
  }

  @Nullable @Override public T blockingGet(int timeout, @NotNull TimeUnit timeUnit) throws TimeoutException, ExecutionException {
    try {
      if (!myDone.await(timeout, timeUnit)) throw new TimeoutException();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ExecutionException(e);
    }
    if (myState == State.REJECTED) throw new ExecutionException(myError);
    return myResult;
  }

  @Override public boolean cancel(boolean mayInterruptIfRunning) { return setError(new CancellationException()); }
  @Override public synchronized boolean isCancelled() { return myError instanceof CancellationException; }
  @Override public boolean isDone() { return getState() != State.PENDING; }

  @Override public T get() throws ExecutionException {
    try {
      myDone.await();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ExecutionException(e);
    }
    // When cancelled, this throws an ExecutionException wrapping the CancellationException, where
    // Future.get throws the CancellationException itself.
    if (myState == State.REJECTED) throw new ExecutionException(myError);
    return myResult;
  }

  @Override public T get(long timeout, @NotNull TimeUnit unit) throws ExecutionException, TimeoutException {
    return blockingGet((int)timeout, unit);
  }
}
