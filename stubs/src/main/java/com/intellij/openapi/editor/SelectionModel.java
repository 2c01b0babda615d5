// Host stand-in (stubs/): the selection of an editor.
package com.intellij.openapi.editor;

public interface SelectionModel {
  boolean hasSelection();
  int getSelectionStart();
  int getSelectionEnd();
  void setSelection(int startOffset, int endOffset);
  /** Selects the caret's line with its line break. */
  void selectLineAtCaret();
}
