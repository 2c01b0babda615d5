// Host stand-in (stubs/): a progress indicator of a headless run: it keeps the cancel flag; there is
// no status bar, so texts are not shown.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProgressIndicator;

public class ProgressIndicatorBase implements ProgressIndicator {
  private volatile boolean myCanceled;

  @Override public void cancel() { myCanceled = true; }
  @Override public boolean isCanceled() { return myCanceled; }
  @Override public void setText(String text) {}
  @Override public void setText2(String text) {}
  @Override public void setIndeterminate(boolean indeterminate) {}
}
