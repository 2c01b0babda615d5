// Host stand-in (stubs/): the process handler of a debug session over the debugged program's handler:
// it starts with it; stopping stops the debugger first; the program's end ends it.
package org.jetbrains.debugger;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.xdebugger.XDebugProcess;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.OutputStream;

public class ProcessHandlerWrapper extends ProcessHandler {
  private final XDebugProcess myDebugProcess;
  private final ProcessHandler myHandler;

  public ProcessHandlerWrapper(@NotNull XDebugProcess debugProcess, @NotNull ProcessHandler handler) {
    myDebugProcess = debugProcess;
    myHandler = handler;
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        notifyProcessTerminated(event.getExitCode());
      }
    });
  }

  @Override
  public void startNotify() {
    super.startNotify();
    myHandler.startNotify();
  }

  @Override protected void destroyProcessImpl() { myDebugProcess.stopAsync().onProcessed(__ -> myHandler.destroyProcess()); }
  @Override protected void detachProcessImpl() { myDebugProcess.stopAsync().onProcessed(__ -> myHandler.detachProcess()); }
  @Override public boolean detachIsDefault() { return myHandler.detachIsDefault(); }
  @Override public boolean isSilentlyDestroyOnClose() { return myHandler.isSilentlyDestroyOnClose(); }
  @Nullable @Override public OutputStream getProcessInput() { return myHandler.getProcessInput(); }
}
