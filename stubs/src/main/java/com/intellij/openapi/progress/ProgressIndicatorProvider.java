// Host stand-in (stubs/): checks the current thread's progress for cancellation.
package com.intellij.openapi.progress;

public abstract class ProgressIndicatorProvider {
  public static void checkCanceled() throws ProcessCanceledException { ProgressManager.checkCanceled(); }
}
