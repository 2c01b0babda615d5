/*
 * Declares how inspections report problems, mostly through a GoInspectionMessage rather than a
 * plain string. The registration overloads differ in whether they take a highlight type, a text
 * range within the element, an on-the-fly flag or a separate binding element. One overload takes a
 * PsiReference with a printf-style format and a single argument. The holder also exposes the
 * inspected file, its InspectionManager and whether it runs on the fly.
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
  /**
   * The fixes array is itself nullable, so callers may pass null instead of an empty array.
   */
  void registerProblem(@NotNull PsiElement element, @NotNull PsiElement bindingElement, @NotNull GoInspectionMessage message,
                       @NotNull ProblemHighlightType type, boolean onTheFly, LocalQuickFix @Nullable ... fixes);

  /**
   * The only registration taking a plain format string instead of a GoInspectionMessage.
   */
  void registerProblem(@NotNull PsiReference reference, @NotNull @PrintFormat String messageFormat, @NotNull String messageArg,
                       @NotNull ProblemHighlightType type);

  boolean isOnTheFly();

  @NotNull
  PsiFile getFile();

  @NotNull
  InspectionManager getManager();

  void registerProblem(@NotNull PsiElement originalElement, @Nullable final TextRange rangeInElement,
                       @NotNull GoInspectionMessage problemDescription, final LocalQuickFix @Nullable ... fixes);


  void registerProblem(@NotNull PsiElement originalElement, @NotNull GoInspectionMessage problemDescription,
                       @NotNull ProblemHighlightType highlightType,
                       @Nullable TextRange rangeInElement,
                       LocalQuickFix @Nullable ... fixes);


  void registerProblem(@NotNull PsiElement originalElement, @NotNull GoInspectionMessage problemDescription,
                       LocalQuickFix @Nullable ... fixes);

  void registerProblem(@NotNull PsiElement element, @NotNull GoInspectionMessage message, @NotNull ProblemHighlightType type,
                       LocalQuickFix @Nullable ... fixes);
}
