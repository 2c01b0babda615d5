// Host stand-in (stubs/): what is typed after a completed item.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public abstract class TailType {
  /** Types c at tailOffset (over a c already there) and puts the caret after it; returns that offset. */
  public static int insertChar(@NotNull Editor editor, int tailOffset, char c) {
    Document document = editor.getDocument();
    if (tailOffset >= document.getTextLength() || document.getCharsSequence().charAt(tailOffset) != c) {
      document.insertString(tailOffset, String.valueOf(c));
    }
    editor.getCaretModel().moveToOffset(tailOffset + 1);
    return tailOffset + 1;
  }
}
