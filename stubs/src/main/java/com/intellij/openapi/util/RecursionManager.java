// Host stand-in (stubs/): runs a computation unless the same key is already being computed in this
// thread, which would be endless recursion.
package com.intellij.openapi.util;

import org.jetbrains.annotations.Nullable;

import java.util.HashSet;
import java.util.Set;

public final class RecursionManager {
  private static final ThreadLocal<Set<Object>> ourInProgress = ThreadLocal.withInitial(HashSet::new);

  private RecursionManager() {}

  /** The value computed, or null when the key is already in progress; nothing is memoized. */
  @Nullable public static <T> T doPreventingRecursion(@Nullable Object key, boolean memoize, Computable<T> computation) {
    Set<Object> inProgress = ourInProgress.get();
    if (!inProgress.add(key)) return null;
    try {
      return computation.compute();
    }
    finally {
      inProgress.remove(key);
    }
  }
}
