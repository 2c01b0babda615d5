// Host stand-in (stubs/): an editor was made or released.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.EditorFactory;
import org.jetbrains.annotations.NotNull;

import java.util.EventObject;

public class EditorFactoryEvent extends EventObject {
  public EditorFactoryEvent(@NotNull EditorFactory factory) {
    super(factory);
  }
}
