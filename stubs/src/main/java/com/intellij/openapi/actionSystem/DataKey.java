// Host stand-in (stubs/): a typed data id of a DataContext.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DataKey<T> {
  private final String myName;

  private DataKey(@NotNull String name) { myName = name; }

  /**
   * Not cached by name, unlike the IDE's create.
   */
  @NotNull public static <T> DataKey<T> create(@NotNull String name) { return new DataKey<>(name); }

  @NotNull public String getName() { return myName; }

  @SuppressWarnings("unchecked")
  @Nullable public T getData(@NotNull DataContext dataContext) { return (T)dataContext.getData(myName); }
}
