// Host stand-in (stubs/): a headless editor; the caret and the selection move with document changes;
// its component is never shown and scrolling only keeps the offset.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class EditorImpl extends UserDataHolderBase implements Editor, CaretModel, SelectionModel, ScrollingModel {
  private final Document myDocument;
  private final Project myProject;
  private RangeMarker myCaret;
  private RangeMarker mySelection;
  private JComponent myComponent;
  private int myVerticalScrollOffset;

  public EditorImpl(@NotNull Document document, Project project, int caretOffset) {
    myDocument = document;
    myProject = project;
    moveToOffset(caretOffset);
  }

  @NotNull @Override public Document getDocument() { return myDocument; }
  /**
   * The editor is its own caret, selection and scrolling model, with a single caret, where
   * IntelliJ's editor hands out separate models and may have several carets.
   */
  @NotNull @Override public CaretModel getCaretModel() { return this; }
  @NotNull @Override public SelectionModel getSelectionModel() { return this; }
  @Override public Project getProject() { return myProject; }
  @NotNull @Override public ScrollingModel getScrollingModel() { return this; }

  /** A component that is never shown. */
  @NotNull @Override public synchronized JComponent getComponent() {
    if (myComponent == null) myComponent = new JPanel();
    return myComponent;
  }

  @Override public int getVerticalScrollOffset() { return myVerticalScrollOffset; }
  @Override public void scrollVertically(int scrollOffset) { myVerticalScrollOffset = scrollOffset; }

  @Override public int getOffset() { return Math.min(myCaret.getStartOffset(), myDocument.getTextLength()); }
  @Override public void moveToOffset(int offset) { myCaret = myDocument.createRangeMarker(offset, offset); }

  @Override public boolean hasSelection() { return mySelection != null && mySelection.isValid() && mySelection.getStartOffset() < mySelection.getEndOffset(); }
  @Override public int getSelectionStart() { return hasSelection() ? mySelection.getStartOffset() : getOffset(); }
  @Override public int getSelectionEnd() { return hasSelection() ? mySelection.getEndOffset() : getOffset(); }
  @Override public void setSelection(int startOffset, int endOffset) { mySelection = myDocument.createRangeMarker(startOffset, endOffset); }

  @Override public void selectLineAtCaret() {
    int line = myDocument.getLineNumber(getOffset());
    int end = line + 1 < myDocument.getLineCount() ? myDocument.getLineStartOffset(line + 1) : myDocument.getTextLength();
    setSelection(myDocument.getLineStartOffset(line), end);
  }
}
