package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.debugger.SuspendContextManager;
import org.jetbrains.debugger.Vm;

/**
 * The program under Delve as the debugger connection sees it: requests go through its command processor,
 * and pausing it is Delve's halt.
 */
public class DlvVm implements Vm {
  private final DlvCommandProcessor myCommandProcessor;
  private final DlvDisconnectOption myDisconnectOption;
  private final SuspendContextManager<?> mySuspendContextManager;

  public DlvVm(@NotNull DlvCommandProcessor commandProcessor, @NotNull DlvDisconnectOption disconnectOption) {
    myCommandProcessor = commandProcessor;
    myDisconnectOption = disconnectOption;
    mySuspendContextManager = () -> commandProcessor.send(new DlvRequest.Command("halt"));
  }

  @NotNull
  public DlvCommandProcessor getCommandProcessor() {
    return myCommandProcessor;
  }

  @NotNull
  public DlvDisconnectOption getDisconnectOption() {
    return myDisconnectOption;
  }

  @NotNull
  @Override
  public SuspendContextManager<?> getSuspendContextManager() {
    return mySuspendContextManager;
  }
}
