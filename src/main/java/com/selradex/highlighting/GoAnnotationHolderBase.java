/*
 * Holds the wrapped AnnotationHolder used by the Go annotation helpers and supplies the steps they
 * share. It reports a message to the statistics reporter for the file of the current annotation
 * session, turns an element into an absolute problem range, and builds a problem descriptor used
 * to wrap quick fixes. Subclasses read myHolder directly.
 */
package com.selradex.highlighting;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionStatisticsReporter;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public abstract class GoAnnotationHolderBase {
  protected final AnnotationHolder myHolder;

  public GoAnnotationHolderBase(@NotNull AnnotationHolder holder) {
    myHolder = holder;
  }

  @NotNull
  public AnnotationHolder getOriginalHolder() {
    return myHolder;
  }

  @NotNull
  public PsiFile getFile() {
    return myHolder.getCurrentAnnotationSession().getFile();
  }

  protected void collectStatistics(@NotNull GoInspectionMessage message) {
    PsiFile file = getFile();
    GoInspectionStatisticsReporter.collectStatistics(file.getProject(), file, message);
  }

  @NotNull
  static TextRange getProblemRange(@NotNull PsiElement elt) {
    TextRange rangeInElement = GoInspectionUtil.getProblemRangeInElement(elt);
    // GoInspectionUtil gives a range relative to the element, or null for the whole element; a
    // relative range of [2, 5) on an element that starts at offset 40 becomes the absolute range
    // [42, 45).
    return rangeInElement != null ? rangeInElement.shiftRight(elt.getTextRange().getStartOffset()) : elt.getTextRange();
  }

  @NotNull
  protected static ProblemDescriptor createDescriptor(@NotNull PsiElement element,
                                                      @NotNull TextRange range,
                                                      @NotNull GoInspectionMessage message) {
    // The descriptor needs a range relative to the element, where null means the whole element;
    // for an element with text offset 100 and a range of [105, 110), the relative range is [5,
    // 10).
    TextRange rangeInElement = range.equals(element.getTextRange()) ? null : range.shiftLeft(element.getTextOffset());
    // The descriptor carries no fixes of its own and is created as on-the-fly; callers attach
    // fixes to the annotation and use this descriptor only to wrap local quick fixes.
    return InspectionManager.getInstance(element.getProject()).createProblemDescriptor(element,
                                                                                       rangeInElement,
                                                                                       message.toString(),
                                                                                       ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                                                                       true,
                                                                                       new LocalQuickFix[0]);
  }
}
