// Host stand-in (stubs/): the scroll position of an editor.
package com.intellij.openapi.editor;

public interface ScrollingModel {
  int getVerticalScrollOffset();

  void scrollVertically(int scrollOffset);
}
