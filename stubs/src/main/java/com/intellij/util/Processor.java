// Host stand-in (stubs/): a visitor of values; returns false to stop.
package com.intellij.util;

/**
 * Also a {@link java.util.function.Consumer} (whose result is dropped), so that a lambda returning a
 * boolean picks {@code Query.forEach(Processor)} over {@code Iterable.forEach(Consumer)}.
 */
@FunctionalInterface
public interface Processor<T> extends java.util.function.Consumer<T> {
  boolean process(T t);

  @Override default void accept(T t) { process(t); }
}
