// Host stand-in (stubs/): a promise set by its maker (smallest piece of the ci branch: success only).
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class AsyncPromise<T> implements CancellablePromise<T> {
  private final List<Consumer<? super T>> myHandlers = new ArrayList<>();
  private boolean myDone;
  private T myResult;

  public synchronized void setResult(T result) {
    myResult = result;
    myDone = true;
    for (Consumer<? super T> handler : myHandlers) handler.accept(result);
    myHandlers.clear();
  }

  @NotNull @Override public synchronized Promise<T> onSuccess(@NotNull Consumer<? super T> handler) {
    if (myDone) handler.accept(myResult); else myHandlers.add(handler);
    return this;
  }
}
