// Host stand-in (stubs/): builds one annotation.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public interface AnnotationBuilder {
  @NotNull AnnotationBuilder range(@NotNull TextRange range);
  @NotNull AnnotationBuilder tooltip(@NotNull String tooltip);
  @NotNull AnnotationBuilder afterEndOfLine();
  @NotNull AnnotationBuilder withFix(@NotNull IntentionAction fix);
  void create();
}
