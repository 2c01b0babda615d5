// Host stand-in (stubs/): collection helpers.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.util.Function;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import gnu.trove.THashMap;
import gnu.trove.THashSet;
import gnu.trove.TObjectIdentityHashingStrategy;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContainerUtil {
  public static <T> T getFirstItem(Collection<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.iterator().next();
  }

  public static <T> T getLastItem(List<? extends T> items) {
    return items == null || items.isEmpty() ? null : items.get(items.size() - 1);
  }

  public static <T> T getOnlyItem(Collection<? extends T> items) {
    return items != null && items.size() == 1 ? items.iterator().next() : null;
  }

  @NotNull
  public static <T> List<T> createMaybeSingletonList(T element) {
    return element == null ? Collections.emptyList() : Collections.singletonList(element);
  }

  public static <T> void addIfNotNull(@NotNull Collection<? super T> result, T element) {
    if (element != null) result.add(element);
  }

  public static <T> boolean exists(@NotNull Iterable<? extends T> items, @NotNull Condition<? super T> condition) {
    for (T item : items) if (condition.value(item)) return true;
    return false;
  }

  @NotNull
  public static <T> List<T> filter(@NotNull Collection<? extends T> items, @NotNull Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T item : items) if (condition.value(item)) result.add(item);
    return result;
  }

  /**
   * Copies both lists into a new mutable ArrayList, whereas IntelliJ's concat returns a read-only
   * view over the two lists.
   */
  @NotNull
  public static <T> List<T> concat(@NotNull List<? extends T> first, @NotNull List<? extends T> second) {
    List<T> result = new ArrayList<>(first);
    result.addAll(second);
    return result;
  }

  @NotNull
  public static <T> List<T> subList(@NotNull List<T> list, int from) {
    return list.subList(from, list.size());
  }

  /** A concurrent map; the stand-in holds its values strongly. */
  @NotNull
  public static <K, V> ConcurrentMap<K, V> createConcurrentWeakValueMap() {
    return new ConcurrentHashMap<>();
  }

  public static <T> T getFirstItem(@Nullable Collection<? extends T> items, T defaultItem) {
    return items == null || items.isEmpty() ? defaultItem : items.iterator().next();
  }

  public static <T> T getOrElse(@NotNull List<? extends T> items, int index, T defaultValue) {
    return index >= 0 && index < items.size() ? items.get(index) : defaultValue;
  }

  public static <T> boolean and(@NotNull Iterable<? extends T> items, @NotNull Condition<? super T> condition) {
    for (T item : items) if (!condition.value(item)) return false;
    return true;
  }

  public static <T> boolean all(@NotNull Iterable<? extends T> items, @NotNull Condition<? super T> condition) { return and(items, condition); }

  public static <T> boolean or(@NotNull Iterable<? extends T> items, @NotNull Condition<? super T> condition) { return exists(items, condition); }

  @Nullable public static <T> T find(@NotNull Iterable<? extends T> items, @NotNull Condition<? super T> condition) {
    for (T item : items) if (condition.value(item)) return item;
    return null;
  }

  @Nullable public static <T> T findInstance(@NotNull Iterable<?> items, @NotNull Class<T> type) {
    for (Object item : items) if (type.isInstance(item)) return type.cast(item);
    return null;
  }

  @Nullable public static <T> T findInstance(Object @NotNull [] items, @NotNull Class<T> type) { return findInstance(Arrays.asList(items), type); }

  public static <T> int lastIndexOf(@NotNull List<? extends T> items, @NotNull Condition<? super T> condition) {
    for (int i = items.size() - 1; i >= 0; i--) if (condition.value(items.get(i))) return i;
    return -1;
  }

  public static <T> boolean process(@NotNull List<? extends T> items, @NotNull Processor<? super T> processor) {
    for (T item : items) if (!processor.process(item)) return false;
    return true;
  }

  @NotNull public static <T, V> List<V> map(@NotNull Iterable<? extends T> items, @NotNull Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T item : items) result.add(mapping.fun(item));
    return result;
  }

  @NotNull public static <T, V> List<V> map2List(@NotNull Collection<? extends T> items, @NotNull Function<? super T, ? extends V> mapping) { return map(items, mapping); }

  @NotNull public static <T, V> Set<V> map2Set(@NotNull Collection<? extends T> items, @NotNull Function<? super T, ? extends V> mapping) {
    return new HashSet<>(map(items, mapping));
  }

  @NotNull public static <T, V> Set<V> map2SetNotNull(@NotNull Collection<? extends T> items, @NotNull Function<? super T, ? extends V> mapping) {
    Set<V> result = new HashSet<>();
    for (T item : items) addIfNotNull(result, mapping.fun(item));
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T, V> V @NotNull [] map2Array(@NotNull Collection<? extends T> items, @NotNull Class<V> type, @NotNull Function<? super T, ? extends V> mapping) {
    V[] result = (V[])Array.newInstance(type, items.size());
    int i = 0;
    for (T item : items) result[i++] = mapping.fun(item);
    return result;
  }

  @NotNull public static <T> List<T> reverse(@NotNull List<? extends T> items) {
    List<T> result = new ArrayList<>(items);
    Collections.reverse(result);
    return result;
  }

  public static <T> void sort(@Nullable List<T> items, @NotNull Comparator<? super T> comparator) {
    if (items != null && items.size() > 1) items.sort(comparator);
  }

  @NotNull public static <T> List<T> notNullize(@Nullable List<T> items) { return items == null ? Collections.emptyList() : items; }

  @NotNull public static <T> List<T> emptyList() { return Collections.emptyList(); }

  @NotNull public static <T> ArrayList<T> newArrayList() { return new ArrayList<>(); }

  @SafeVarargs @NotNull public static <T> ArrayList<T> newArrayList(T @NotNull ... items) { return new ArrayList<>(Arrays.asList(items)); }

  @NotNull public static <T> List<T> newSmartList() { return new SmartList<>(); }

  @NotNull public static <T> List<T> createLockFreeCopyOnWriteList() { return new CopyOnWriteArrayList<>(); }

  @SafeVarargs @NotNull public static <T> HashSet<T> newHashSet(T @NotNull ... items) { return new HashSet<>(Arrays.asList(items)); }

  @SafeVarargs @NotNull public static <T> Set<T> set(T @NotNull ... items) { return newHashSet(items); }

  @SafeVarargs @NotNull public static <T> Set<T> immutableSet(T @NotNull ... items) { return Collections.unmodifiableSet(newHashSet(items)); }

  @SafeVarargs @NotNull public static <K, V> Map<K, V> newHashMap(Pair<? extends K, ? extends V> @NotNull ... entries) {
    Map<K, V> result = new HashMap<>();
    for (Pair<? extends K, ? extends V> entry : entries) result.put(entry.first, entry.second);
    return result;
  }

  @NotNull public static <K, V> LinkedHashMap<K, V> newLinkedHashMap() { return new LinkedHashMap<>(); }

  @NotNull public static <K, V> ConcurrentMap<K, V> newConcurrentMap() { return new ConcurrentHashMap<>(); }

  @NotNull public static <T> Set<T> newConcurrentSet() { return ConcurrentHashMap.newKeySet(); }

  @NotNull public static <K, V> Map<K, V> newTroveMap() { return new THashMap<>(); }

  @NotNull public static <T> Set<T> newTroveSet() { return new THashSet<>(); }

  @NotNull public static <K, V> Map<K, V> newIdentityTroveMap() { return new THashMap<>(new TObjectIdentityHashingStrategy<>()); }

  @NotNull public static <T> THashSet<T> newIdentityTroveSet() { return new THashSet<>(new TObjectIdentityHashingStrategy<>()); }

  @NotNull public static <T> THashSet<T> newIdentityTroveSet(@NotNull Collection<? extends T> items) {
    return new THashSet<>(items, new TObjectIdentityHashingStrategy<>());
  }

  @NotNull public static <T> List<T> filter(T @NotNull [] items, @NotNull Condition<? super T> condition) { return filter(Arrays.asList(items), condition); }
}
