// Host stand-in (stubs/): lists the calls at a position and steps into the one the user picks.
package com.intellij.xdebugger.stepping;

import com.intellij.xdebugger.XSourcePosition;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class XSmartStepIntoHandler<Variant extends XSmartStepIntoVariant> {
  @NotNull public abstract List<Variant> computeSmartStepVariants(@NotNull XSourcePosition position);

  public abstract void startStepInto(@NotNull Variant variant);
}
