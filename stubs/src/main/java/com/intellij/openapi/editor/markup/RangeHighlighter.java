// Host stand-in (stubs/): a highlighted range of an editor's document.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.RangeMarker;
import org.jetbrains.annotations.Nullable;

public interface RangeHighlighter extends RangeMarker {
  @Nullable TextAttributes getTextAttributes();
}
