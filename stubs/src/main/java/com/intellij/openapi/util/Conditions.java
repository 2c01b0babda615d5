// Host stand-in (stubs/): conditions made of others.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public final class Conditions {
  private Conditions() {}

  @NotNull public static <T> Condition<T> notInstanceOf(@NotNull Class<?> aClass) { return t -> !aClass.isInstance(t); }
}
