// Host stand-in (stubs/): the process handler of a debug session without a process of its own.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import org.jetbrains.annotations.Nullable;

import java.io.OutputStream;

public class DefaultDebugProcessHandler extends ProcessHandler {
  @Override protected void destroyProcessImpl() { notifyProcessTerminated(0); }
  @Override protected void detachProcessImpl() { notifyProcessDetached(); }
  @Override public boolean detachIsDefault() { return false; }
  @Nullable @Override public OutputStream getProcessInput() { return null; }
}
