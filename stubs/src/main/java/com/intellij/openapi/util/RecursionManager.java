// Host stand-in (stubs/): keeps a computation from running again inside itself for the same key.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashSet;
import java.util.Set;

public final class RecursionManager {
  private static final ThreadLocal<Set<Object>> ourRunning = ThreadLocal.withInitial(HashSet::new);

  private RecursionManager() {}

  /** The computation's result, or null when it is already running for the key on this thread. */
  @Nullable
  public static <T> T doPreventingRecursion(@NotNull Object key, boolean memoize, @NotNull Computable<T> computation) {
    if (!ourRunning.get().add(key)) return null;
    try {
      return computation.compute();
    }
    finally {
      ourRunning.get().remove(key);
    }
  }
}
