// Host stand-in (stubs/): the caret of an editor.
package com.intellij.openapi.editor;

public interface CaretModel {
  int getOffset();
  void moveToOffset(int offset);
}
