// Host stand-in (stubs/): an editor of a document, headless: a caret and a selection.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface Editor extends UserDataHolder {
  @NotNull Document getDocument();
  @NotNull CaretModel getCaretModel();
  @NotNull SelectionModel getSelectionModel();
  Project getProject();
  @NotNull JComponent getComponent();
  @NotNull ScrollingModel getScrollingModel();
  default boolean isDisposed() { return false; }
}
