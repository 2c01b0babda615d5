// Host stand-in (stubs/): a way to run a configuration, e.g. Run or Debug.
package com.intellij.execution;

import org.jetbrains.annotations.NotNull;

public abstract class Executor {
  @NotNull public abstract String getId();

  @Override public String toString() { return getId(); }
}
