// Host stand-in (stubs/): the progress of running work, which can be cancelled.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  void cancel();
  boolean isCanceled();
  void setText(String text);
  void setText2(String text);
  void setIndeterminate(boolean indeterminate);

  default void checkCanceled() throws ProcessCanceledException {
    if (isCanceled()) throw new ProcessCanceledException();
  }
}
