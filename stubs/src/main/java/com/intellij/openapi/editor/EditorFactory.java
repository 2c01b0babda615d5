// Host stand-in (stubs/): the editors' factory; its multicaster hears every document of a file
// (FileDocumentManager adds it to each document it makes).
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditorFactory {
  private final Multicaster myMulticaster = new Multicaster();

  @NotNull public static EditorFactory getInstance() { return ApplicationManager.getApplication().getService(EditorFactory.class); }

  @NotNull public EditorEventMulticaster getEventMulticaster() { return myMulticaster; }

  /** The listener FileDocumentManager adds to each document: it passes the events on. */
  @NotNull public DocumentListener getDocumentMulticaster() { return myMulticaster; }

  private static final class Multicaster implements EditorEventMulticaster, DocumentListener {
    private final List<DocumentListener> myListeners = new CopyOnWriteArrayList<>();

    @Override public void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable) { myListeners.add(listener); }

    @Override public void documentChanged(@NotNull DocumentEvent event) {
      for (DocumentListener listener : myListeners) listener.documentChanged(event);
    }
  }
}
