// Host stand-in (stubs/): a component whose state is saved and loaded: getState gives the state to
// save (null: nothing), loadState takes a loaded one, noStateLoaded is called when none was saved.
package com.intellij.openapi.components;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PersistentStateComponent<T> {
  @Nullable T getState();

  void loadState(@NotNull T state);

  default void noStateLoaded() {}
}
