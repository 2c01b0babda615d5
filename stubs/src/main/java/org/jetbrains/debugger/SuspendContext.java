// Host stand-in (stubs/): a stop of the debugged program, tied to its Vm.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;

public interface SuspendContext<CALL_FRAME> {
  @NotNull Vm getVm();
}
