package com.selradex.dlv.breakpoint;

import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import org.jetbrains.annotations.NotNull;

/**
 * A Go line breakpoint keeps nothing beyond what every breakpoint has (condition, log expression), so its
 * state is the empty object itself.
 */
public class DlvBreakpointProperties extends XBreakpointProperties<DlvBreakpointProperties> {
  @NotNull
  @Override
  public DlvBreakpointProperties getState() {
    return this;
  }

  @Override
  public void loadState(DlvBreakpointProperties state) {
  }
}
