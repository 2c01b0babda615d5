// Host stand-in (stubs/): a kind of breakpoint a plug-in offers (registered as xdebugger.breakpointType).
package com.intellij.xdebugger.breakpoints;

import org.jetbrains.annotations.NotNull;

public abstract class XBreakpointType<B extends XBreakpoint<P>, P extends XBreakpointProperties> {
  private final String myId;
  private final String myTitle;

  protected XBreakpointType(@NotNull String id, @NotNull String title) {
    myId = id;
    myTitle = title;
  }

  @NotNull public final String getId() { return myId; }

  @NotNull public String getTitle() { return myTitle; }
}
