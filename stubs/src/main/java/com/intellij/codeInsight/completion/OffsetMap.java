// Host stand-in (stubs/): named offsets of a document that follow its edits. A change is first
// narrowed to the text that really differs (a PSI edit replaces the whole text), so offsets outside
// it keep their place; an offset inside removed text goes to the start of the change.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class OffsetMap implements DocumentListener {
  private final Document myDocument;
  private final Map<OffsetKey, Integer> myOffsets = new LinkedHashMap<>();

  public OffsetMap(@NotNull Document document) {
    myDocument = document;
    document.addDocumentListener(this);
  }

  public void addOffset(@NotNull OffsetKey key, int offset) {
    if (offset < 0 || offset > myDocument.getTextLength()) throw new IllegalArgumentException(key + ": offset " + offset + " is out of the document");
    myOffsets.put(key, offset);
  }

  /** The offset, or -1 when none was added under the key. */
  public int getOffset(@NotNull OffsetKey key) { return myOffsets.getOrDefault(key, -1); }

  public boolean containsOffset(@NotNull OffsetKey key) { return myOffsets.containsKey(key); }

  /** Stops following the document. */
  public void dispose() { myDocument.removeDocumentListener(this); }

  @Override public void documentChanged(@NotNull DocumentEvent event) {
    CharSequence removed = event.getOldFragment();
    CharSequence inserted = event.getNewFragment();
    int prefix = 0;
    while (prefix < removed.length() && prefix < inserted.length() && removed.charAt(prefix) == inserted.charAt(prefix)) prefix++;
    int suffix = 0;
    while (suffix < removed.length() - prefix && suffix < inserted.length() - prefix &&
           removed.charAt(removed.length() - 1 - suffix) == inserted.charAt(inserted.length() - 1 - suffix)) suffix++;
    int start = event.getOffset() + prefix;
    int end = event.getOffset() + removed.length() - suffix;
    int delta = inserted.length() - removed.length();
    if (delta == 0 && start == end) return;
    for (Map.Entry<OffsetKey, Integer> entry : myOffsets.entrySet()) {
      int offset = entry.getValue();
      if (offset > end || offset == end && (start < end || entry.getKey().isMovableToRight())) entry.setValue(offset + delta);
      else if (offset > start && offset < end) entry.setValue(start);
    }
  }
}
