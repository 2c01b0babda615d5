// Host stand-in (stubs/): a connection over a TCP socket to a debug server that may still be starting,
// so connecting is retried for a while.
package org.jetbrains.debugger.connection;

import com.intellij.util.io.socketConnection.ConnectionStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.Vm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public abstract class RemoteVmConnection<VmT extends Vm> extends VmConnection<VmT> {
  private static final int ATTEMPTS = 100;
  private static final int ATTEMPT_DELAY_MS = 100;
  private volatile Socket mySocket;

  /** Makes the Vm that talks over the connected socket. */
  @NotNull protected abstract VmT createVm(@NotNull Socket socket) throws IOException;

  @NotNull
  public Promise<VmT> open(@NotNull InetSocketAddress address) {
    AsyncPromise<VmT> result = new AsyncPromise<>();
    setState(ConnectionStatus.WAITING_FOR_CONNECTION, "Connecting to " + address.getHostString() + ":" + address.getPort());
    Thread thread = new Thread(() -> {
      IOException last = null;
      for (int i = 0; i < ATTEMPTS && getState().getStatus() == ConnectionStatus.WAITING_FOR_CONNECTION; i++) {
        try {
          Socket socket = new Socket(address.getAddress(), address.getPort());
          mySocket = socket;
          VmT vm = createVm(socket);
          setVm(vm);
          setState(ConnectionStatus.CONNECTED, null);
          result.setResult(vm);
          return;
        }
        catch (IOException e) {
          last = e;
          try {
            Thread.sleep(ATTEMPT_DELAY_MS);
          }
          catch (InterruptedException ie) {
            break;
          }
        }
      }
      String message = "Cannot connect to " + address + (last != null ? ": " + last.getMessage() : "");
      setState(ConnectionStatus.CONNECTION_FAILED, message);
      result.setError(message);
    }, "connect to " + address);
    thread.setDaemon(true);
    thread.start();
    return result;
  }

  @Override
  protected void closeTransport() {
    Socket socket = mySocket;
    if (socket == null) return;
    try {
      socket.close();
    }
    catch (IOException ignored) {
    }
  }
}
