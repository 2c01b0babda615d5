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
  private final List<IntentionAction> myFixes = new ArrayList<>();

  public Annotation(@NotNull TextRange range, @NotNull HighlightSeverity severity, String message) {
    myRange = range;
    mySeverity = severity;
    myMessage = message;
  }

  public void registerFix(@NotNull IntentionAction fix) { myFixes.add(fix); }

  @NotNull public TextRange getTextRange() { return myRange; }
  @NotNull public HighlightSeverity getSeverity() { return mySeverity; }
  public String getMessage() { return myMessage; }
  /**
   * Returns the fixes themselves, empty when none; IntelliJ's gives QuickFixInfo entries, or null
   * when none.
   */
  @NotNull public List<IntentionAction> getQuickFixes() { return myFixes; }
}
