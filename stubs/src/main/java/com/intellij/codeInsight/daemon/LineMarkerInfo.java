// Host stand-in (stubs/): a gutter mark: its element, range and tooltip (the launcher prints them).
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class LineMarkerInfo<T extends PsiElement> {
  private final T myElement;
  private final TextRange myRange;
  private final Function<? super T, String> myTooltipProvider;

  /**
   * This stub drops the icon, navigation handler and alignment, so a mark has no icon and clicking
   * does nothing, unlike the platform class, which keeps all three.
   */
  public LineMarkerInfo(@NotNull T element, @NotNull TextRange range, @Nullable Icon icon, @Nullable Function<? super T, String> tooltipProvider,
                        @Nullable GutterIconNavigationHandler<T> navigationHandler, @NotNull GutterIconRenderer.Alignment alignment) {
    myElement = element;
    myRange = range;
    myTooltipProvider = tooltipProvider;
  }

  @Nullable public T getElement() { return myElement.isValid() ? myElement : null; }
  public int getStartOffset() { return myRange.getStartOffset(); }

  @Nullable public String getLineMarkerTooltip() {
    T element = getElement();
    return element == null || myTooltipProvider == null ? null : myTooltipProvider.fun(element);
  }

  @Override public String toString() { return myRange + " " + getLineMarkerTooltip(); }
}
