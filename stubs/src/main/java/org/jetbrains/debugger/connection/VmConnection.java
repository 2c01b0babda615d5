// Host stand-in (stubs/): a connection to a debugged program: its status, listeners and Vm.
package org.jetbrains.debugger.connection;

import com.intellij.util.io.socketConnection.ConnectionState;
import com.intellij.util.io.socketConnection.ConnectionStatus;
import com.intellij.util.io.socketConnection.SocketConnectionListener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;
import org.jetbrains.debugger.Vm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class VmConnection<T extends Vm> {
  private final List<SocketConnectionListener> myListeners = new CopyOnWriteArrayList<>();
  private volatile ConnectionState myState = new ConnectionState(ConnectionStatus.NOT_CONNECTED);
  private volatile T myVm;

  @NotNull public ConnectionState getState() { return myState; }

  @Nullable public T getVm() { return myVm; }

  protected void setVm(@Nullable T vm) { myVm = vm; }

  public void addListener(@NotNull SocketConnectionListener listener) { myListeners.add(listener); }

  /** Sets the status unless the connection is already closed, and tells the listeners. */
  protected void setState(@NotNull ConnectionStatus status, @Nullable String message) {
    synchronized (this) {
      ConnectionStatus old = myState.getStatus();
      if (old == status || old == ConnectionStatus.DETACHED || old == ConnectionStatus.DISCONNECTED) return;
      myState = new ConnectionState(status, message);
    }
    for (SocketConnectionListener listener : myListeners) listener.statusChanged(status);
  }

  /** Ends the connection: the status becomes the given one and the transport is released. */
  public void close(@Nullable String message, @NotNull ConnectionStatus status) {
    setState(status, message);
    closeTransport();
  }

  protected abstract void closeTransport();

  @NotNull
  public Promise<?> detachAndClose() {
    close(null, ConnectionStatus.DETACHED);
    return Promises.resolvedPromise();
  }
}
