// Host stand-in (stubs/): a connection status with an optional message.
package com.intellij.util.io.socketConnection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConnectionState {
  private final ConnectionStatus myStatus;
  private final String myMessage;

  public ConnectionState(@NotNull ConnectionStatus status, @Nullable String message) {
    myStatus = status;
    myMessage = message;
  }

  public ConnectionState(@NotNull ConnectionStatus status) { this(status, null); }

  @NotNull public ConnectionStatus getStatus() { return myStatus; }

  @NotNull public String getMessage() { return myMessage != null ? myMessage : myStatus.getStatusText(); }
}
