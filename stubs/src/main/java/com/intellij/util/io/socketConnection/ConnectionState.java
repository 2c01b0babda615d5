// Host stand-in (stubs/): a connection status (the stand-in keeps no message: nothing reads it).
package com.intellij.util.io.socketConnection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConnectionState {
  private final ConnectionStatus myStatus;

  public ConnectionState(@NotNull ConnectionStatus status, @Nullable String message) { myStatus = status; }

  public ConnectionState(@NotNull ConnectionStatus status) { this(status, null); }

  @NotNull public ConnectionStatus getStatus() { return myStatus; }
}
