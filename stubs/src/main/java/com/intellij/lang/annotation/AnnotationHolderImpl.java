// Host stand-in (stubs/): collects the annotations of one file; a builder's range defaults to the
// element being annotated.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAsIntentionAdapter;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class AnnotationHolderImpl extends ArrayList<Annotation> implements AnnotationHolder {
  private final AnnotationSession mySession;
  private PsiElement myCurrentElement;

  public AnnotationHolderImpl(@NotNull AnnotationSession session) { mySession = session; }

  /** The element the annotator is now called on. */
  public void setCurrentElement(PsiElement element) { myCurrentElement = element; }

  @NotNull @Override public AnnotationSession getCurrentAnnotationSession() { return mySession; }

  @Override public Annotation createAnnotation(@NotNull HighlightSeverity severity, @NotNull TextRange range, String message, String tooltip) {
    Annotation annotation = new Annotation(range, severity, message, tooltip);
    add(annotation);
    return annotation;
  }

  @NotNull @Override public AnnotationBuilder newAnnotation(@NotNull HighlightSeverity severity, @NotNull String message) {
    return new Builder(severity, message);
  }

  @NotNull @Override public AnnotationBuilder newSilentAnnotation(@NotNull HighlightSeverity severity) {
    return new Builder(severity, null);
  }

  private final class Builder implements AnnotationBuilder {
    private final HighlightSeverity mySeverity;
    private final String myMessage;
    private TextRange myRange;
    private String myTooltip;
    private boolean myAfterEndOfLine;
    private final List<IntentionAction> myFixes = new ArrayList<>();

    Builder(HighlightSeverity severity, String message) {
      mySeverity = severity;
      myMessage = message;
      myRange = myCurrentElement == null ? null : myCurrentElement.getTextRange();
    }

    @NotNull @Override public AnnotationBuilder range(@NotNull TextRange range) { myRange = range; return this; }
    @NotNull @Override public AnnotationBuilder range(@NotNull PsiElement element) { return range(element.getTextRange()); }
    @NotNull @Override public AnnotationBuilder tooltip(@NotNull String tooltip) { myTooltip = tooltip; return this; }
    @NotNull @Override public AnnotationBuilder afterEndOfLine() { myAfterEndOfLine = true; return this; }
    @NotNull @Override public AnnotationBuilder withFix(@NotNull IntentionAction fix) { myFixes.add(fix); return this; }

    @NotNull @Override public FixBuilder newFix(@NotNull IntentionAction fix) {
      return new FixBuilder() {
        @NotNull @Override public FixBuilder range(@NotNull TextRange range) { return this; }
        @NotNull @Override public AnnotationBuilder registerFix() { return withFix(fix); }
      };
    }

    @NotNull @Override public FixBuilder newLocalQuickFix(@NotNull LocalQuickFix fix, @NotNull ProblemDescriptor descriptor) {
      return newFix(new LocalQuickFixAsIntentionAdapter(fix, descriptor));
    }

    @Override public void create() {
      Annotation annotation = createAnnotation(mySeverity, myRange == null ? TextRange.EMPTY_RANGE : myRange, myMessage, myTooltip);
      annotation.setAfterEndOfLine(myAfterEndOfLine);
      for (IntentionAction fix : myFixes) annotation.registerFix(fix);
    }
  }
}
