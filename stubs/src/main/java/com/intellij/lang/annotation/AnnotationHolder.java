// Host stand-in (stubs/): receives the annotations of one file.
package com.intellij.lang.annotation;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public interface AnnotationHolder {
  @NotNull AnnotationBuilder newAnnotation(@NotNull HighlightSeverity severity, @NotNull String message);
  Annotation createAnnotation(@NotNull HighlightSeverity severity, @NotNull TextRange range, String message);
  default Annotation createErrorAnnotation(@NotNull TextRange range, String message) {
    return createAnnotation(HighlightSeverity.ERROR, range, message);
  }
  @NotNull AnnotationSession getCurrentAnnotationSession();
  default boolean isBatchMode() { return false; }
}
