// Host stand-in (stubs/): collects the annotations of one file; a builder's range defaults to the
// element being annotated.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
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

  @Override public Annotation createAnnotation(@NotNull HighlightSeverity severity, @NotNull TextRange range, String message) {
    Annotation annotation = new Annotation(range, severity, message);
    add(annotation);
    return annotation;
  }

  @NotNull @Override public AnnotationBuilder newAnnotation(@NotNull HighlightSeverity severity, @NotNull String message) {
    return new Builder(severity, message);
  }

  private final class Builder implements AnnotationBuilder {
    private final HighlightSeverity mySeverity;
    private final String myMessage;
    private TextRange myRange;
    private final List<IntentionAction> myFixes = new ArrayList<>();

    Builder(HighlightSeverity severity, String message) {
      mySeverity = severity;
      myMessage = message;
      myRange = myCurrentElement == null ? null : myCurrentElement.getTextRange();
    }

    /**
     * Any range is taken, with no check that it lies within the element being annotated, which
     * IntelliJ enforces by throwing.
     */
    @NotNull @Override public AnnotationBuilder range(@NotNull TextRange range) { myRange = range; return this; }
    /**
     * The tooltip is dropped here, and afterEndOfLine below is ignored too, where IntelliJ keeps
     * both for display.
     */
    @NotNull @Override public AnnotationBuilder tooltip(@NotNull String tooltip) { return this; }
    @NotNull @Override public AnnotationBuilder afterEndOfLine() { return this; }
    @NotNull @Override public AnnotationBuilder withFix(@NotNull IntentionAction fix) { myFixes.add(fix); return this; }

    @Override public void create() {
      Annotation annotation = createAnnotation(mySeverity, myRange == null ? TextRange.EMPTY_RANGE : myRange, myMessage);
      for (IntentionAction fix : myFixes) annotation.registerFix(fix);
    }
  }
}
