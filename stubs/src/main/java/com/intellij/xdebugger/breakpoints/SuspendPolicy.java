// Host stand-in (stubs/): what a breakpoint suspends when it is hit: the program, the thread or nothing.
package com.intellij.xdebugger.breakpoints;

public enum SuspendPolicy {
  ALL, THREAD, NONE
}
