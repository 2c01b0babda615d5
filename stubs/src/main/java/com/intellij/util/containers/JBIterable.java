// Host stand-in (stubs/): a lazily filtered iterable.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class JBIterable<E> implements Iterable<E> {
  @NotNull public static <E> JBIterable<E> from(@NotNull Iterable<? extends E> items) {
    return new JBIterable<E>() {
      @SuppressWarnings("unchecked")
      @NotNull @Override public Iterator<E> iterator() { return (Iterator<E>)items.iterator(); }
    };
  }

  @NotNull public JBIterable<E> filter(@NotNull Condition<? super E> condition) {
    List<E> result = new ArrayList<>();
    for (E e : this) if (condition.value(e)) result.add(e);
    return from(result);
  }

  @NotNull public <T> JBIterable<T> filter(@NotNull Class<T> type) {
    List<T> result = new ArrayList<>();
    for (E e : this) if (type.isInstance(e)) result.add(type.cast(e));
    return from(result);
  }

  @NotNull public JBIterable<E> takeWhile(@NotNull Condition<? super E> condition) {
    List<E> result = new ArrayList<>();
    for (E e : this) {
      if (!condition.value(e)) break;
      result.add(e);
    }
    return from(result);
  }

  @NotNull public JBIterable<E> sort(@NotNull Comparator<? super E> comparator) {
    List<E> result = toList();
    result.sort(comparator);
    return from(result);
  }

  public E find(@NotNull Condition<? super E> condition) {
    for (E e : this) if (condition.value(e)) return e;
    return null;
  }

  public boolean isEmpty() { return !iterator().hasNext(); }

  @NotNull public List<E> toList() {
    List<E> result = new ArrayList<>();
    for (E e : this) result.add(e);
    return result;
  }
}
