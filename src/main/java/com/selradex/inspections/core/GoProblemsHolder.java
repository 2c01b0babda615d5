/*
 * Declares the reporting surface that inspections use to register problems with a
 * GoInspectionMessage in place of a plain string. The overloads cover a whole element, a range
 * inside an element, a span from one element to another, and a reference. The accessors expose
 * on-the-fly mode, the inspected file and the inspection manager, which implementations can use to
 * build descriptors.
 */
package com.selradex.inspections.core;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import org.intellij.lang.annotations.PrintFormat;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoProblemsHolder {
  void registerProblem(@NotNull PsiElement psiElement, @NotNull GoInspectionMessage message, @Nullable LocalQuickFix... fixes);

  void registerProblem(@NotNull PsiElement psiElement,
                       @NotNull GoInspectionMessage message,
                       @NotNull ProblemHighlightType highlightType,
                       @Nullable LocalQuickFix... fixes);

  /**
   * The span runs from startElement to endElement, and onTheFly is taken from the caller instead
   * of being read from isOnTheFly.
   */
  void registerProblem(@NotNull PsiElement startElement,
                       @NotNull PsiElement endElement,
                       @NotNull GoInspectionMessage message,
                       @NotNull ProblemHighlightType highlightType,
                       boolean onTheFly,
                       @Nullable LocalQuickFix... fixes);

  /**
   * The only overload that takes raw strings: problemID identifies the message and
   * descriptionTemplate is the shown text.
   */
  void registerProblem(@NotNull PsiReference reference,
                       @NotNull @PrintFormat String problemID,
                       @NotNull String descriptionTemplate,
                       @NotNull ProblemHighlightType highlightType);

  /**
   * A null rangeInElement leaves the choice of range to the implementation.
   */
  void registerProblem(@NotNull PsiElement psiElement, @Nullable TextRange rangeInElement, @NotNull GoInspectionMessage message, @Nullable LocalQuickFix... fixes);

  void registerProblem(@NotNull PsiElement psiElement,
                       @NotNull GoInspectionMessage message,
                       @NotNull ProblemHighlightType highlightType,
                       @Nullable TextRange rangeInElement,
                       @Nullable LocalQuickFix... fixes);

  boolean isOnTheFly();

  @NotNull
  PsiFile getFile();

  @NotNull
  InspectionManager getManager();
}
