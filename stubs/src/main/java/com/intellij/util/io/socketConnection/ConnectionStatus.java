// Host stand-in (stubs/): the states of a connection to a debugged program.
package com.intellij.util.io.socketConnection;

public enum ConnectionStatus {
  NOT_CONNECTED,
  WAITING_FOR_CONNECTION,
  CONNECTED,
  DISCONNECTED,
  DETACHED,
  CONNECTION_FAILED
}
