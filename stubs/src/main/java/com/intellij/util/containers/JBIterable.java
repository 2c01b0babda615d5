// Host stand-in (stubs/): a lazy iterable with filters (each use walks the source again).
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public abstract class JBIterable<E> implements Iterable<E> {
  @NotNull public static <E> JBIterable<E> from(@Nullable Iterable<? extends E> iterable) {
    return new JBIterable<E>() {
      @SuppressWarnings("unchecked")
      @NotNull @Override public Iterator<E> iterator() { return iterable == null ? List.<E>of().iterator() : (Iterator<E>)iterable.iterator(); }
    };
  }

  private static <E> JBIterable<E> of(@NotNull Supplier<Stream<E>> stream) {
    return new JBIterable<E>() {
      @NotNull @Override public Iterator<E> iterator() { return stream.get().iterator(); }
    };
  }

  @NotNull private Stream<E> stream() { return StreamSupport.stream(spliterator(), false); }

  @NotNull public JBIterable<E> filter(@NotNull Condition<? super E> condition) { return of(() -> stream().filter(condition::value)); }

  @NotNull public <T> JBIterable<T> filter(@NotNull Class<T> type) { return of(() -> stream().filter(type::isInstance).map(type::cast)); }

  @NotNull public JBIterable<E> takeWhile(@NotNull Condition<? super E> condition) { return of(() -> stream().takeWhile(condition::value)); }

  @NotNull public JBIterable<E> sort(@NotNull Comparator<? super E> comparator) { return of(() -> stream().sorted(comparator)); }

  @Nullable public E find(@NotNull Condition<? super E> condition) {
    for (E e : this) {
      if (condition.value(e)) return e;
    }
    return null;
  }

  public boolean isEmpty() { return !iterator().hasNext(); }

  @NotNull public List<E> toList() {
    List<E> result = new ArrayList<>();
    for (E e : this) result.add(e);
    return result;
  }
}
