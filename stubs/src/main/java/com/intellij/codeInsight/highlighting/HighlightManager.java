// Host stand-in (stubs/): highlights ranges of an editor, e.g. search results; the highlighters
// go to the caller's collection.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public class HighlightManager {
  @NotNull public static HighlightManager getInstance(@NotNull Project project) { return project.getService(HighlightManager.class); }

  /**
   * Unlike the platform, which adds a visible highlighter to the editor's markup, this stub only
   * hands the caller a highlighter object and ignores both hide flags.
   */
  public void addRangeHighlight(@NotNull Editor editor, int startOffset, int endOffset, @Nullable TextAttributes attributes,
                                boolean hideByTextChange, boolean hideByAnyKey, @Nullable Collection<? super RangeHighlighter> outHighlighters) {
    RangeMarker marker = editor.getDocument().createRangeMarker(startOffset, endOffset);
    RangeHighlighter highlighter = new RangeHighlighter() {
      @Override public TextAttributes getTextAttributes() { return attributes; }
      @Override public boolean isValid() { return marker.isValid(); }
      @Override public int getStartOffset() { return marker.getStartOffset(); }
      @Override public int getEndOffset() { return marker.getEndOffset(); }
    };
    if (outHighlighters != null) outHighlighters.add(highlighter);
  }
}
