// Host stand-in (stubs/): the results of a search, found on demand.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface Query<Result> extends Iterable<Result> {
  @NotNull Collection<Result> findAll();

  /** Gives each result to the processor until it returns false; returns false then. */
  boolean forEach(@NotNull Processor<? super Result> consumer);
}
