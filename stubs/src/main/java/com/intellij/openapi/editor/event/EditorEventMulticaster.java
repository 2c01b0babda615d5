// Host stand-in (stubs/): passes on the events of all documents of files.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

public interface EditorEventMulticaster {
  /** Headless nothing is disposed during a run, so the listener stays for the whole run. */
  void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable);
}
