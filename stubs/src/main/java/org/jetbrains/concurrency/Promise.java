// Host stand-in (stubs/): a result that comes later (signature-only piece of the ci branch; the
// full one comes with the debugger's).
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;

import java.util.function.Consumer;

public interface Promise<T> {
  @NotNull Promise<T> onSuccess(@NotNull Consumer<? super T> handler);
}
