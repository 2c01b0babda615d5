// Host stand-in (stubs/): a process listener to extend, overriding only the events wanted.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
