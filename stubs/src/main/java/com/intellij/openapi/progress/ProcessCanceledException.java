// Host stand-in (stubs/): thrown out of work whose progress was cancelled.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
  public ProcessCanceledException() {}
}
