// Host stand-in (stubs/): runs code in a write action.
package com.intellij.openapi.application;

import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.NotNull;

public final class WriteAction {
  private WriteAction() {}

  public static <E extends Throwable> void run(@NotNull ThrowableRunnable<E> action) throws E { action.run(); }
}
