// Host stand-in (stubs/): a visitor of values; returns false to stop.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  boolean process(T t);
}
