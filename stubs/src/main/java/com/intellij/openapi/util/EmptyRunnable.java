// Host stand-in (stubs/): a runnable that does nothing.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public final class EmptyRunnable implements Runnable {
  private static final EmptyRunnable INSTANCE = new EmptyRunnable();

  @NotNull public static Runnable getInstance() { return INSTANCE; }

  @Override public void run() {}
}
