// Host stand-in (stubs/): flags that tests set for the code they run (read in unit test mode).
package com.intellij.testFramework;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TestModeFlags {
  private static final Map<Key<?>, Object> ourFlags = new ConcurrentHashMap<>();

  private TestModeFlags() {}

  public static <T> void set(@NotNull Key<T> key, @Nullable T value) {
    if (value == null) ourFlags.remove(key); else ourFlags.put(key, value);
  }

  @SuppressWarnings("unchecked")
  @Nullable public static <T> T get(@NotNull Key<T> key) { return (T)ourFlags.get(key); }

  public static boolean is(@NotNull Key<Boolean> key) { return Boolean.TRUE.equals(get(key)); }
}
