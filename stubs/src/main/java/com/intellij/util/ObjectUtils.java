// Host stand-in (stubs/): small object helpers.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectUtils {
  private ObjectUtils() {}

  @SuppressWarnings("unchecked")
  public static <T> T tryCast(Object obj, @NotNull Class<T> clazz) {
    return clazz.isInstance(obj) ? (T)obj : null;
  }

  public static <T> T notNull(T value, T defaultValue) { return value != null ? value : defaultValue; }

  @SafeVarargs
  public static <T> T chooseNotNull(T... values) {
    for (T value : values) if (value != null) return value;
    return null;
  }

  public static <T, R> R doIfNotNull(T value, @NotNull java.util.function.Function<? super T, ? extends R> f) {
    return value == null ? null : f.apply(value);
  }

  @NotNull public static <T> T notNull(@Nullable T value) {
    if (value == null) throw new NullPointerException();
    return value;
  }

  /** f of the object when it is an instance of the class, else null. */
  public static <T, R> R doIfCast(@Nullable Object obj, @NotNull Class<T> clazz, @NotNull java.util.function.Function<? super T, ? extends R> f) {
    return clazz.isInstance(obj) ? f.apply(clazz.cast(obj)) : null;
  }
}
