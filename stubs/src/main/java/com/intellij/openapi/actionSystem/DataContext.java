// Host stand-in (stubs/): the data (selection, files, …) an action is invoked on, by data id.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface DataContext {
  @Nullable Object getData(@NotNull String dataId);
}
