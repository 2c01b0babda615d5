// Host stand-in (stubs/): the selection of an editor.
package com.intellij.openapi.editor;

public interface SelectionModel {
  boolean hasSelection();
  int getSelectionStart();
  int getSelectionEnd();
  String getSelectedText();
  void setSelection(int startOffset, int endOffset);
  void removeSelection();
  /** Selects the caret's line with its line break. */
  void selectLineAtCaret();
}
