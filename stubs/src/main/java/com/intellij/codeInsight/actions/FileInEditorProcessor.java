// Host stand-in (stubs/): reformats or cleans up a file open in an editor; its hint about what was
// done is printed headless.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.event.HyperlinkListener;

public class FileInEditorProcessor {
  public static void showHint(@NotNull Editor editor, @NotNull String info, @Nullable HyperlinkListener hyperlinkListener) {
    System.out.println(info);
  }
}
