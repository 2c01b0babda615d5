// Host stand-in (stubs/): a map from keys to collections of values (lists, sets or linked sets).
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public class MultiMap<K, V> {
  private static final MultiMap<?, ?> EMPTY = new MultiMap<>(Collections.emptyMap(), ArrayList::new);

  private final Map<K, Collection<V>> myMap;
  private final Supplier<Collection<V>> myCollectionFactory;

  private MultiMap(@NotNull Map<K, Collection<V>> map, @NotNull Supplier<Collection<V>> collectionFactory) {
    myMap = map;
    myCollectionFactory = collectionFactory;
  }

  public MultiMap() { this(new HashMap<>(), ArrayList::new); }

  @NotNull public static <K, V> MultiMap<K, V> create() { return new MultiMap<>(); }
  @NotNull public static <K, V> MultiMap<K, V> createSet() { return new MultiMap<>(new HashMap<>(), HashSet::new); }
  @NotNull public static <K, V> MultiMap<K, V> createLinkedSet() { return new MultiMap<>(new LinkedHashMap<>(), LinkedHashSet::new); }

  /** The empty map; it cannot be changed. */
  @SuppressWarnings("unchecked")
  @NotNull public static <K, V> MultiMap<K, V> empty() { return (MultiMap<K, V>)EMPTY; }

  public void putValue(K key, V value) { myMap.computeIfAbsent(key, k -> myCollectionFactory.get()).add(value); }

  public void putAllValues(@NotNull MultiMap<? extends K, ? extends V> other) {
    for (Map.Entry<? extends K, ? extends Collection<? extends V>> entry : other.myMap.entrySet()) {
      for (V value : entry.getValue()) putValue(entry.getKey(), value);
    }
  }

  /** The values of the key; an empty collection when it has none. */
  @NotNull public Collection<V> get(K key) {
    Collection<V> values = myMap.get(key);
    return values != null ? values : Collections.emptyList();
  }

  public boolean containsKey(K key) { return myMap.containsKey(key); }
  public boolean isEmpty() { return myMap.isEmpty(); }
  @NotNull public Set<K> keySet() { return myMap.keySet(); }
  @NotNull public Set<Map.Entry<K, Collection<V>>> entrySet() { return myMap.entrySet(); }

  /** All values of all keys. */
  @NotNull public Collection<V> values() {
    Collection<V> result = new ArrayList<>();
    for (Collection<V> values : myMap.values()) result.addAll(values);
    return result;
  }

  @Override public String toString() { return myMap.toString(); }
}
