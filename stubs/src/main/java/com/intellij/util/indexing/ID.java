// Host stand-in (stubs/): the name of a file-based index.
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * create hands out one shared ID per name, so IDs compare by ==.
 */
public class ID<K, V> {
  private static final Map<String, ID<?, ?>> ourIds = new ConcurrentHashMap<>();
  private final String myName;

  protected ID(@NotNull String name) { myName = name; }

  @SuppressWarnings("unchecked")
  @NotNull public static <K, V> ID<K, V> create(@NotNull String name) {
    return (ID<K, V>)ourIds.computeIfAbsent(name, ID::new);
  }

  @NotNull public String getName() { return myName; }
  @Override public String toString() { return myName; }
}
