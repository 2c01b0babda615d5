package com.selradex.dlv;

/**
 * What stopping the debugger does to the program.
 */
public enum DlvDisconnectOption {
  /** Delve ends the program. */
  KILL,
  /** Delve lets go of the program, which runs on without it. */
  DETACH,
  /** The breakpoints are cleared and the program continues under Delve, which stays up for another client. */
  LEAVE_RUNNING
}
