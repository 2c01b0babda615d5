// Host stand-in (stubs/): one problem an annotator reported, with its fixes.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class Annotation {
  private final TextRange myRange;
  private final HighlightSeverity mySeverity;
  private final String myMessage;
  private String myTooltip;
  private boolean myAfterEndOfLine;
  private final List<IntentionAction> myFixes = new ArrayList<>();

  public Annotation(@NotNull TextRange range, @NotNull HighlightSeverity severity, String message, String tooltip) {
    myRange = range;
    mySeverity = severity;
    myMessage = message;
    myTooltip = tooltip;
  }

  public void registerFix(@NotNull IntentionAction fix) { myFixes.add(fix); }
  public void registerFix(@NotNull IntentionAction fix, TextRange range) { myFixes.add(fix); }
  public void setTooltip(String tooltip) { myTooltip = tooltip; }
  public void setAfterEndOfLine(boolean afterEndOfLine) { myAfterEndOfLine = afterEndOfLine; }

  @NotNull public TextRange getTextRange() { return myRange; }
  public int getStartOffset() { return myRange.getStartOffset(); }
  public int getEndOffset() { return myRange.getEndOffset(); }
  @NotNull public HighlightSeverity getSeverity() { return mySeverity; }
  public String getMessage() { return myMessage; }
  public String getTooltip() { return myTooltip; }
  public boolean isAfterEndOfLine() { return myAfterEndOfLine; }
  @NotNull public List<IntentionAction> getQuickFixes() { return myFixes; }
}
