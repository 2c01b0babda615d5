// Host stand-in (stubs/): a map from a key to a collection of values.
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
  private final Map<K, Collection<V>> myMap;
  private final Supplier<Collection<V>> myCollectionFactory;
  private final Collection<V> myEmpty;

  private MultiMap(Map<K, Collection<V>> map, Supplier<Collection<V>> collectionFactory, Collection<V> empty) {
    myMap = map;
    myCollectionFactory = collectionFactory;
    myEmpty = empty;
  }

  public MultiMap() { this(new HashMap<>(), ArrayList::new, Collections.emptyList()); }

  /** Values in lists, in the order added. */
  @NotNull public static <K, V> MultiMap<K, V> create() { return new MultiMap<>(new HashMap<>(), ArrayList::new, Collections.emptyList()); }
  /** Values in sets. */
  @NotNull public static <K, V> MultiMap<K, V> createSet() { return new MultiMap<>(new HashMap<>(), HashSet::new, Collections.emptySet()); }
  /** Keys and values in sets, both in the order added. */
  @NotNull public static <K, V> MultiMap<K, V> createLinkedSet() {
    return new MultiMap<>(new LinkedHashMap<>(), LinkedHashSet::new, Collections.emptySet());
  }
  /** An empty map that cannot be changed. */
  @NotNull public static <K, V> MultiMap<K, V> empty() { return new MultiMap<>(Collections.emptyMap(), ArrayList::new, Collections.emptyList()); }

  public void putValue(K key, V value) { myMap.computeIfAbsent(key, k -> myCollectionFactory.get()).add(value); }

  public void putAllValues(@NotNull MultiMap<? extends K, ? extends V> from) {
    from.myMap.forEach((key, values) -> myMap.computeIfAbsent(key, k -> myCollectionFactory.get()).addAll(values));
  }

  /** The values of the key; an empty collection of the map's kind (list or set) when there are none. */
  @NotNull public Collection<V> get(K key) { return myMap.getOrDefault(key, myEmpty); }

  public boolean containsKey(K key) { return myMap.containsKey(key); }
  public boolean isEmpty() { return myMap.isEmpty(); }
  @NotNull public Set<K> keySet() { return myMap.keySet(); }
  @NotNull public Set<Map.Entry<K, Collection<V>>> entrySet() { return myMap.entrySet(); }

  /** All values, of all keys. */
  @NotNull public Collection<V> values() {
    Collection<V> values = new ArrayList<>();
    myMap.values().forEach(values::addAll);
    return values;
  }

  @Override public String toString() { return myMap.toString(); }
}
