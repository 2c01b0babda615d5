// Host stand-in (stubs/): something to release.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
