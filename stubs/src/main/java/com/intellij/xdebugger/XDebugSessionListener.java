// Host stand-in (stubs/): told when a debug session pauses or stops.
package com.intellij.xdebugger;

public interface XDebugSessionListener {
  default void sessionPaused() {}

  default void sessionStopped() {}
}
