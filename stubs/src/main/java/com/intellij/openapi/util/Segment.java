// Host stand-in (stubs/): something with a start and end offset.
package com.intellij.openapi.util;

public interface Segment {
  int getStartOffset();
  int getEndOffset();
}
