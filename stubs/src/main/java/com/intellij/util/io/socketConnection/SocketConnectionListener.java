// Host stand-in (stubs/): told of each change of a connection's status.
package com.intellij.util.io.socketConnection;

import org.jetbrains.annotations.NotNull;

public interface SocketConnectionListener {
  void statusChanged(@NotNull ConnectionStatus status);
}
