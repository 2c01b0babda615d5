// Host stand-in (stubs/): a pair of two values of one type.
package com.intellij.openapi.util;

public class Couple<T> extends Pair<T, T> {
  public Couple(T first, T second) { super(first, second); }

  public static <T> Couple<T> of(T first, T second) { return new Couple<>(first, second); }
}
