// Host stand-in (stubs/): a document over a StringBuilder, with listeners and range markers.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentImpl extends UserDataHolderBase implements Document {
  private final StringBuilder myText;
  private final List<DocumentListener> myListeners = new CopyOnWriteArrayList<>();
  private final List<Marker> myMarkers = new ArrayList<>();
  private long myStamp;

  public DocumentImpl(@NotNull CharSequence text) { myText = new StringBuilder(text); }

  @NotNull @Override public String getText() { return myText.toString(); }
  @NotNull @Override public CharSequence getCharsSequence() { return getText(); }
  @Override public int getTextLength() { return myText.length(); }
  @Override public long getModificationStamp() { return myStamp; }

  @Override public int getLineCount() {
    int lines = 1;
    for (int i = 0; i < myText.length(); i++) if (myText.charAt(i) == '\n') lines++;
    return lines;
  }

  /**
   * An offset past the end gives the number of the last line here, where IntelliJ throws
   * IndexOutOfBoundsException.
   */
  @Override public int getLineNumber(int offset) {
    int line = 0;
    for (int i = 0; i < offset && i < myText.length(); i++) if (myText.charAt(i) == '\n') line++;
    return line;
  }

  /**
   * A line past the last gives the text length here, where IntelliJ throws
   * IndexOutOfBoundsException.
   */
  @Override public int getLineStartOffset(int line) {
    int offset = 0;
    for (int l = 0; l < line; l++) {
      int nl = myText.indexOf("\n", offset);
      if (nl < 0) return myText.length();
      offset = nl + 1;
    }
    return offset;
  }

  @Override public int getLineEndOffset(int line) {
    int nl = myText.indexOf("\n", getLineStartOffset(line));
    return nl < 0 ? myText.length() : nl;
  }

  @Override public void insertString(int offset, @NotNull CharSequence s) { replaceString(offset, offset, s); }
  @Override public void deleteString(int startOffset, int endOffset) { replaceString(startOffset, endOffset, ""); }
  @Override public void setText(@NotNull CharSequence text) { replaceString(0, myText.length(), text); }

  /**
   * The change needs no write action here, unlike in IntelliJ, and listeners get only
   * documentChanged, after the text and markers have changed, with no beforeDocumentChange call
   * first.
   */
  @Override public void replaceString(int startOffset, int endOffset, @NotNull CharSequence s) {
    DocumentEvent event = new DocumentEvent(this, startOffset, myText.substring(startOffset, endOffset), s.toString());
    myText.replace(startOffset, endOffset, s.toString());
    myStamp++;
    int delta = s.length() - (endOffset - startOffset);
    for (Marker marker : myMarkers) marker.changed(startOffset, endOffset, delta);
    for (DocumentListener listener : myListeners) listener.documentChanged(event);
  }

  @Override public void addDocumentListener(@NotNull DocumentListener listener) { myListeners.add(listener); }
  @Override public void removeDocumentListener(@NotNull DocumentListener listener) { myListeners.remove(listener); }

  @NotNull @Override public RangeMarker createRangeMarker(int startOffset, int endOffset) {
    Marker marker = new Marker(startOffset, endOffset);
    myMarkers.add(marker);
    return marker;
  }

  private static final class Marker implements RangeMarker {
    private int myStart;
    private int myEnd;
    private boolean myValid = true;

    Marker(int start, int end) {
      myStart = start;
      myEnd = end;
    }

    void changed(int start, int end, int delta) {
      if (end <= myStart) {
        myStart += delta;
        myEnd += delta;
      }
      else if (start >= myEnd) {
        return;
      }
      else if (start >= myStart && end <= myEnd) {
        myEnd += delta;
      }
      else {
        myValid = false;
      }
    }

    @Override public boolean isValid() { return myValid; }
    @Override public int getStartOffset() { return myStart; }
    @Override public int getEndOffset() { return myEnd; }
  }
}
