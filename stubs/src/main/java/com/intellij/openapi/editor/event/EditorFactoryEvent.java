// Host stand-in (stubs/): an editor was made or released.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import org.jetbrains.annotations.NotNull;

import java.util.EventObject;

public class EditorFactoryEvent extends EventObject {
  private final Editor myEditor;

  public EditorFactoryEvent(@NotNull EditorFactory factory, @NotNull Editor editor) {
    super(factory);
    myEditor = editor;
  }

  @NotNull public EditorFactory getFactory() { return (EditorFactory)getSource(); }
  @NotNull public Editor getEditor() { return myEditor; }
}
