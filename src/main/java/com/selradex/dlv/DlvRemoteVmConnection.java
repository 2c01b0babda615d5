package com.selradex.dlv;

import com.intellij.util.io.socketConnection.ConnectionStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.debugger.connection.RemoteVmConnection;

import java.io.IOException;
import java.net.Socket;

/**
 * The connection to a headless Delve (started with --headless --api-version=2 --listen=host:port); it is
 * opened on Delve's address and ends as Delve closes it or the debugger stops.
 */
public class DlvRemoteVmConnection extends RemoteVmConnection<DlvVm> {
  private final DlvDisconnectOption myDisconnectOption;

  public DlvRemoteVmConnection(@NotNull DlvDisconnectOption disconnectOption) {
    myDisconnectOption = disconnectOption;
  }

  @NotNull
  @Override
  protected DlvVm createVm(@NotNull Socket socket) throws IOException {
    return new DlvVm(new DlvCommandProcessor(socket, () -> close("Delve closed the connection", ConnectionStatus.DISCONNECTED)),
                     myDisconnectOption);
  }

  @Override
  protected void closeTransport() {
    DlvVm vm = getVm();
    if (vm != null) vm.getCommandProcessor().close();
    super.closeTransport();
  }
}
