// Host stand-in (stubs/): a breakpoint on a line of a file (0-based line).
package com.intellij.xdebugger.breakpoints;

import org.jetbrains.annotations.NotNull;

public interface XLineBreakpoint<P extends XBreakpointProperties> extends XBreakpoint<P> {
  int getLine();

  @NotNull String getFileUrl();
}
