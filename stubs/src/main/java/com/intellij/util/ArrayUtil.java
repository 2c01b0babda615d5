// Host stand-in (stubs/): array helpers.
package com.intellij.util;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Array;
import java.util.Objects;

public final class ArrayUtil {
  private ArrayUtil() {}

  @Contract(pure = true)
  public static <T> boolean contains(@Nullable T o, T @NotNull ... array) {
    for (T t : array) {
      if (Objects.equals(t, o)) return true;
    }
    return false;
  }

  @Nullable public static <T> T getFirstElement(T @Nullable [] array) { return array == null || array.length == 0 ? null : array[0]; }

  public static boolean isEmpty(Object @Nullable [] array) { return array == null || array.length == 0; }

  @SuppressWarnings("unchecked")
  public static <T> T @NotNull [] prepend(T element, T @NotNull [] array) {
    T[] result = (T[])Array.newInstance(array.getClass().getComponentType(), array.length + 1);
    result[0] = element;
    System.arraycopy(array, 0, result, 1, array.length);
    return result;
  }
}
