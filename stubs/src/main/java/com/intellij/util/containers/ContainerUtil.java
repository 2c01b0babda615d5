// Host stand-in (stubs/): collection helpers.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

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

  @NotNull
  public static <T> List<T> emptyList() {
    return Collections.emptyList();
  }
}
