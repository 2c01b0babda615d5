// Host stand-in (stubs/): the debugged program as a connection sees it.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;

public interface Vm {
  @NotNull SuspendContextManager<?> getSuspendContextManager();
}
