// Host stand-in (stubs/): one call on the current line that smart step into can enter.
package com.intellij.xdebugger.stepping;

import org.jetbrains.annotations.NotNull;

public abstract class XSmartStepIntoVariant {
  @NotNull public abstract String getText();
}
