/*
 * Reports Go inspection messages as error annotations on an IntelliJ annotation holder, and
 * records statistics for each message through the base class before the annotation is made.
 * Overloads that take an element resolve its problem range with getProblemRange and then pass it
 * to the range-based methods, so statistics are counted once per annotation. Fixes given as
 * FileModifier objects are attached after the annotation is created; local quick fixes are wrapped
 * as intentions that share one problem descriptor. The newErrorAnnotation pair returns a builder
 * instead of a finished annotation.
 */
package com.selradex.highlighting;

import com.selradex.inspections.core.GoInspectionMessage;
import com.intellij.codeInsight.intention.FileModifier;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAsIntentionAdapter;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates error annotations for Go inspection messages; may be wrapped in {@link GoAnnotationHolderAdapter}.
 */
@SuppressWarnings("unused")
public class GoAnnotationHolder extends GoAnnotationHolderBase {

  public GoAnnotationHolder(@NotNull AnnotationHolder holder) {
    super(holder);
  }

  public Annotation createErrorAnnotation(@NotNull PsiElement elt, @NotNull GoInspectionMessage message) {
    return createErrorAnnotation(getProblemRange(elt), message);
  }

  /**
   * Statistics are recorded before the annotation exists, and every other creating overload in
   * this class runs through here or through newErrorAnnotation(range, message).
   */
  public Annotation createErrorAnnotation(@NotNull TextRange range, @NotNull GoInspectionMessage message) {
    collectStatistics(message);
    return myHolder.createErrorAnnotation(range, message.toString());
  }

  public void createErrorAnnotation(@NotNull PsiElement element, @NotNull GoInspectionMessage message, @Nullable FileModifier... fixes) {
    createErrorAnnotation(element, null, message, fixes);
  }

  public void createErrorAnnotation(@NotNull PsiElement element, @Nullable TextRange range, @NotNull GoInspectionMessage message,
                                    @Nullable FileModifier... fixes) {
    // A null range falls back to the element's problem range, and that one resolved range is used
    // both for the annotation and for the descriptor built for its fixes.
    range = range != null ? range : getProblemRange(element);
    Annotation annotation = createErrorAnnotation(range, message);
    addFixes(annotation, element, range, message, fixes);
  }

  private static void addFixes(@NotNull Annotation annotation,
                               @NotNull PsiElement element,
                               @NotNull TextRange range,
                               @NotNull GoInspectionMessage message,
                               @Nullable FileModifier[] fixes) {
    // ArrayUtil.isEmpty is true for a null varargs array and for an empty one, so no descriptor is
    // built when there is nothing to register.
    if (ArrayUtil.isEmpty(fixes)) return;
    ProblemDescriptor descriptor = createDescriptor(element, range, message);
    for (FileModifier quickFix : fixes) {
      // Each fix is expected to be either an IntentionAction, which is registered as it is, or a
      // LocalQuickFix, which is wrapped together with the shared descriptor.
      assert quickFix instanceof IntentionAction || quickFix instanceof LocalQuickFix;
      if (quickFix instanceof IntentionAction) {
        annotation.registerFix((IntentionAction)quickFix);
      }
      else {
        annotation.registerFix(new LocalQuickFixAsIntentionAdapter((LocalQuickFix)quickFix, descriptor));
      }
    }
  }

  /**
   * An error on the element's problem range; the caller adds fixes and calls create().
   */
  @NotNull
  public AnnotationBuilder newErrorAnnotation(@NotNull PsiElement element, @NotNull GoInspectionMessage message) {
    return newErrorAnnotation(getProblemRange(element), message);
  }

  @NotNull
  public AnnotationBuilder newErrorAnnotation(@NotNull TextRange range, @NotNull GoInspectionMessage message) {
    // Statistics are counted when the builder is made, even if the caller never calls create() on
    // it.
    collectStatistics(message);
    return myHolder.newAnnotation(HighlightSeverity.ERROR, message.toString()).range(range);
  }
}
