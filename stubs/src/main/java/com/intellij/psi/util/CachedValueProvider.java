// Host stand-in (stubs/): computes a cached value and the things it depends on.
package com.intellij.psi.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface CachedValueProvider<T> {
  Result<T> compute();

  final class Result<T> {
    final T myValue;
    final Object[] myDependencies;

    public Result(T value, Object @NotNull ... dependencies) {
      myValue = value;
      myDependencies = dependencies;
    }

    public static <T> Result<T> create(T value, Object @NotNull ... dependencies) { return new Result<>(value, dependencies); }

    public T getValue() { return myValue; }
  }
}
