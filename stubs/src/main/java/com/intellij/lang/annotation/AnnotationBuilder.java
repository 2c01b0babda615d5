// Host stand-in (stubs/): builds one annotation.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface AnnotationBuilder {
  @NotNull AnnotationBuilder range(@NotNull TextRange range);
  @NotNull AnnotationBuilder range(@NotNull PsiElement element);
  @NotNull AnnotationBuilder tooltip(@NotNull String tooltip);
  @NotNull AnnotationBuilder afterEndOfLine();
  @NotNull AnnotationBuilder withFix(@NotNull IntentionAction fix);
  @NotNull FixBuilder newFix(@NotNull IntentionAction fix);
  @NotNull FixBuilder newLocalQuickFix(@NotNull LocalQuickFix fix, @NotNull ProblemDescriptor descriptor);
  void create();

  interface FixBuilder {
    @NotNull FixBuilder range(@NotNull TextRange range);
    @NotNull AnnotationBuilder registerFix();
  }
}
