// Host stand-in (stubs/): a concurrent map that computes missing values on get.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class ConcurrentFactoryMap {
  @NotNull
  public static <K, V> ConcurrentMap<K, V> create(@NotNull Function<? super K, ? extends V> compute,
                                                  @NotNull Supplier<? extends ConcurrentMap<K, V>> mapFactory) {
    ConcurrentMap<K, V> map = mapFactory.get();
    // Only get uses the cache; IntelliJ's map routes every method through one map.
    return new ConcurrentHashMap<K, V>() {
      @SuppressWarnings("unchecked")
      @Override public V get(Object key) {
        V value = map.get(key);
        if (value == null) {
          value = compute.apply((K)key);
          if (value != null) map.put((K)key, value);
        }
        return value;
      }
    };
  }
}
