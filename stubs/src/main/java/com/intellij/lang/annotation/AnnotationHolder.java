// Host stand-in (stubs/): receives the annotations of one file.
package com.intellij.lang.annotation;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface AnnotationHolder {
  @NotNull AnnotationBuilder newAnnotation(@NotNull HighlightSeverity severity, @NotNull String message);
  @NotNull AnnotationBuilder newSilentAnnotation(@NotNull HighlightSeverity severity);
  Annotation createAnnotation(@NotNull HighlightSeverity severity, @NotNull TextRange range, String message, String tooltip);
  default Annotation createErrorAnnotation(@NotNull TextRange range, String message) {
    return createAnnotation(HighlightSeverity.ERROR, range, message, null);
  }
  default Annotation createErrorAnnotation(@NotNull PsiElement element, String message) {
    return createErrorAnnotation(element.getTextRange(), message);
  }
  default Annotation createWarningAnnotation(@NotNull TextRange range, String message) {
    return createAnnotation(HighlightSeverity.WARNING, range, message, null);
  }
  default Annotation createWarningAnnotation(@NotNull PsiElement element, String message) {
    return createWarningAnnotation(element.getTextRange(), message);
  }
  default Annotation createWeakWarningAnnotation(@NotNull TextRange range, String message) {
    return createAnnotation(HighlightSeverity.WEAK_WARNING, range, message, null);
  }
  default Annotation createWeakWarningAnnotation(@NotNull PsiElement element, String message) {
    return createWeakWarningAnnotation(element.getTextRange(), message);
  }
  default Annotation createInfoAnnotation(@NotNull TextRange range, String message) {
    return createAnnotation(HighlightSeverity.INFORMATION, range, message, null);
  }
  default Annotation createInfoAnnotation(@NotNull PsiElement element, String message) {
    return createInfoAnnotation(element.getTextRange(), message);
  }
  @NotNull AnnotationSession getCurrentAnnotationSession();
  default boolean isBatchMode() { return false; }
}
