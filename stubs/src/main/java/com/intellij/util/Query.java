// Host stand-in (stubs/): a search whose results are handed to a processor, or collected.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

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

  @NotNull @Override default Iterator<Result> iterator() { return findAll().iterator(); }
}
