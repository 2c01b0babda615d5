// Host stand-in (stubs/): file chooser services for text fields.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTextField;

public class FileChooserFactory {
  @NotNull public static FileChooserFactory getInstance() { return ApplicationManager.getApplication().getService(FileChooserFactory.class); }

  /** The IDE pops up path completions while one types; the stand-in's field stays a plain text field. */
  public void installFileCompletion(@NotNull JTextField field, @NotNull FileChooserDescriptor descriptor, boolean showHidden,
                                    @Nullable Disposable parent) {}
}
