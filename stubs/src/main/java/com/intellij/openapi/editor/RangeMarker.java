// Host stand-in (stubs/): a range of a document that moves with edits before it.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.Segment;

public interface RangeMarker extends Segment {
  boolean isValid();
}
