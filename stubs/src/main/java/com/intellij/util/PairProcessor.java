// Host stand-in (stubs/): a visitor of pairs; returns false to stop.
package com.intellij.util;

@FunctionalInterface
public interface PairProcessor<S, T> {
  boolean process(S s, T t);
}
