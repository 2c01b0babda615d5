// Host stand-in (stubs/): the ways to resume a suspended program.
package org.jetbrains.debugger;

public enum StepAction {
  CONTINUE, IN, OVER, OUT
}
