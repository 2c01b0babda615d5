// Host stand-in (stubs/): runs code in a read action.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.NotNull;

public final class ReadAction {
  private ReadAction() {}

  /**
   * Runs directly with no read lock, unlike the IDE.
   */
  public static <E extends Throwable> void run(@NotNull ThrowableRunnable<E> action) throws E { action.run(); }
  public static <T, E extends Throwable> T compute(@NotNull ThrowableComputable<T, E> action) throws E { return action.compute(); }

  @NotNull public static <T> NonBlockingReadAction<T> nonBlocking(@NotNull java.util.concurrent.Callable<? extends T> task) { return new NonBlockingReadAction<>(task); }
}
