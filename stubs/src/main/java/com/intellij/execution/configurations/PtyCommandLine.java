// Host stand-in (stubs/): a command line meant to run in a pseudo-terminal. The stand-in has no
// terminal to give, so the process starts with plain pipes like any other command line.
package com.intellij.execution.configurations;

public class PtyCommandLine extends GeneralCommandLine {
}
