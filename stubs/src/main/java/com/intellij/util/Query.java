// Host stand-in (stubs/): a search whose results are handed to a processor, or collected.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@FunctionalInterface
public interface Query<Result> extends Iterable<Result> {
  /** Runs the search; stops, returning false, when the processor does. */
  boolean forEach(@NotNull Processor<? super Result> processor);

  @NotNull default Collection<Result> findAll() {
    List<Result> result = new ArrayList<>();
    forEach(r -> {
      result.add(r);
      return true;
    });
    return result;
  }

  @Nullable default Result findFirst() {
    List<Result> first = new ArrayList<>(1);
    forEach(r -> {
      first.add(r);
      return false;
    });
    return first.isEmpty() ? null : first.get(0);
  }

  @NotNull @Override default Iterator<Result> iterator() { return findAll().iterator(); }
}
