// Host stand-in (stubs/): suspends the debugged program.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public interface SuspendContextManager<CALL_FRAME> {
  @NotNull Promise<?> suspend();
}
