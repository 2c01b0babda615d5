// Host stand-in (stubs/): a value that knows its name.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;

public abstract class XNamedValue extends XValue {
  protected final String myName;

  protected XNamedValue(@NotNull String name) { myName = name; }

  @NotNull public final String getName() { return myName; }
}
