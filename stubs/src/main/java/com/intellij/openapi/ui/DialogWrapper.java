// Host stand-in (stubs/): a dialog (signature-only piece of the ci branch; the full one comes with
// the UI stand-in). Headless a dialog is not shown and answers OK.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public abstract class DialogWrapper {
  private String myTitle;

  protected DialogWrapper(@Nullable Project project, boolean canBeParent) {}

  protected void init() {}

  @Nullable protected abstract JComponent createCenterPanel();

  public void setTitle(String title) { myTitle = title; }

  public String getTitle() { return myTitle; }

  public boolean showAndGet() { return true; }
}
