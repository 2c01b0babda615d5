// Host stand-in (stubs/): a popup window.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public interface JBPopup {
  /** Shows the popup where it fits best near the editor's caret. */
  void showInBestPositionFor(@NotNull Editor editor);
}
