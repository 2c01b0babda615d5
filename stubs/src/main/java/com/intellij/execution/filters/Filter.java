// Host stand-in (stubs/): finds links in the lines a console prints.
package com.intellij.execution.filters;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

public interface Filter {
  /**
   * Looks at one line (with its line break); entireLength is the console's text length up to the end
   * of the line, so line offset i is console offset {@code entireLength - line.length() + i}.
   * Returns the links found, at console offsets, or null.
   */
  @Nullable Result applyFilter(@NotNull String line, int entireLength);

  /** One link: a range of the console's text and where it leads. */
  class ResultItem {
    private final int myHighlightStartOffset;
    private final int myHighlightEndOffset;

    public ResultItem(int highlightStartOffset, int highlightEndOffset, @Nullable HyperlinkInfo hyperlinkInfo) {
      myHighlightStartOffset = highlightStartOffset;
      myHighlightEndOffset = highlightEndOffset;
    }

    public int getHighlightStartOffset() { return myHighlightStartOffset; }

    public int getHighlightEndOffset() { return myHighlightEndOffset; }
  }

  /** The links found in a line: one, or a list. */
  class Result extends ResultItem {
    private final List<ResultItem> myResultItems;

    public Result(int highlightStartOffset, int highlightEndOffset, @Nullable HyperlinkInfo hyperlinkInfo) {
      super(highlightStartOffset, highlightEndOffset, hyperlinkInfo);
      myResultItems = Collections.singletonList(this);
    }

    public Result(@NotNull List<ResultItem> resultItems) {
      super(0, 0, null);
      myResultItems = resultItems;
    }

    @NotNull public List<ResultItem> getResultItems() { return myResultItems; }
  }
}
