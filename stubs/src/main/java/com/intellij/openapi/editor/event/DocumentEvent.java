// Host stand-in (stubs/): one change of a document.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

/**
 * Unlike IntelliJ's abstract DocumentEvent, this is a plain class that callers build directly, and
 * it keeps no time stamp.
 */
public class DocumentEvent {
  private final Document myDocument;
  private final int myOffset;
  private final CharSequence myOldFragment;
  private final CharSequence myNewFragment;

  public DocumentEvent(@NotNull Document document, int offset, CharSequence oldFragment, CharSequence newFragment) {
    myDocument = document;
    myOffset = offset;
    myOldFragment = oldFragment;
    myNewFragment = newFragment;
  }

  @NotNull public Document getDocument() { return myDocument; }
  public int getOffset() { return myOffset; }
  @NotNull public CharSequence getOldFragment() { return myOldFragment; }
  @NotNull public CharSequence getNewFragment() { return myNewFragment; }
}
