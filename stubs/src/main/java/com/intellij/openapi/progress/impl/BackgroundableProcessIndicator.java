// Host stand-in (stubs/): the progress of a background task as the status bar shows it; headless the
// task's title, when the indicator is made, and each new text are printed.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public class BackgroundableProcessIndicator extends ProgressIndicatorBase {
  private final String myTitle;
  private String myText;

  public BackgroundableProcessIndicator(@NotNull Task.Backgroundable task) {
    myTitle = task.getTitle();
    System.out.println("[progress] " + myTitle);
  }

  @Override public void setText(String text) {
    if (text != null && !text.isEmpty() && !Objects.equals(text, myText)) System.out.println("[progress] " + myTitle + ": " + text);
    myText = text;
  }
}
