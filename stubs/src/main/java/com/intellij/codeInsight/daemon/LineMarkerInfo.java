// Host stand-in (stubs/): a gutter mark: its element and range, icon, tooltip, click handler,
// alignment, and the action whose text it shows for navigation.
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
  private final Icon myIcon;
  private final Function<? super T, String> myTooltipProvider;
  private final GutterIconNavigationHandler<T> myNavigationHandler;
  private final GutterIconRenderer.Alignment myAlignment;
  String myNavigateActionText;
  String myNavigateActionId;

  public LineMarkerInfo(@NotNull T element, @NotNull TextRange range, @Nullable Icon icon, @Nullable Function<? super T, String> tooltipProvider,
                        @Nullable GutterIconNavigationHandler<T> navigationHandler, @NotNull GutterIconRenderer.Alignment alignment) {
    myElement = element;
    myRange = range;
    myIcon = icon;
    myTooltipProvider = tooltipProvider;
    myNavigationHandler = navigationHandler;
    myAlignment = alignment;
  }

  @Nullable public T getElement() { return myElement.isValid() ? myElement : null; }
  @NotNull public TextRange getRange() { return myRange; }
  public int getStartOffset() { return myRange.getStartOffset(); }
  public int getEndOffset() { return myRange.getEndOffset(); }
  @Nullable public Icon getIcon() { return myIcon; }
  @NotNull public GutterIconRenderer.Alignment getAlignment() { return myAlignment; }
  @Nullable public GutterIconNavigationHandler<T> getNavigationHandler() { return myNavigationHandler; }

  @Nullable public String getLineMarkerTooltip() {
    T element = getElement();
    return element == null || myTooltipProvider == null ? null : myTooltipProvider.fun(element);
  }

  /** The text of the navigation action set by NavigateAction, or null. */
  @Nullable public String getNavigateActionText() { return myNavigateActionText; }
  @Nullable public String getNavigateActionId() { return myNavigateActionId; }

  @Override public String toString() { return myRange + " " + getLineMarkerTooltip(); }
}
