// Host stand-in (stubs/): told when a debug session pauses, resumes or stops.
package com.intellij.xdebugger;

public interface XDebugSessionListener {
  default void sessionPaused() {}

  default void sessionResumed() {}

  default void sessionStopped() {}

  default void settingsChanged() {}
}
