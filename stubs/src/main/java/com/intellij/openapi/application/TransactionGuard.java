// Host stand-in (stubs/): runs model-changing work as one transaction. The stand-in has one thread,
// so the work runs at once.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public class TransactionGuard {
  private static final TransactionGuard INSTANCE = new TransactionGuard();

  @NotNull public static TransactionGuard getInstance() { return INSTANCE; }

  /** Runs the work and returns when it is done. */
  public void submitTransactionAndWait(@NotNull Runnable runnable) { runnable.run(); }
}
