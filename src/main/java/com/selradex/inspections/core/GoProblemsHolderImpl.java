/*
 * Adapts a platform ProblemsHolder to GoProblemsHolder. Each registration first forwards to the
 * wrapped holder, after turning the GoInspectionMessage into text, and then reports the same
 * message to GoInspectionStatisticsReporter. The two overloads without a caller range compute one
 * with GoInspectionUtil.getProblemRangeInElement and replace "#ref" in the text. The other
 * overloads pass message.toString() as it is. The accessors read straight from the wrapped holder,
 * so this class keeps no problem state of its own.
 */
package com.selradex.inspections.core;

import com.selradex.inspections.GoInspectionUtil;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptorUtil;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import org.intellij.lang.annotations.PrintFormat;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoProblemsHolderImpl implements GoProblemsHolder {
  /**
   * Holds every registered problem and supplies the project, file, manager and on-the-fly flag.
   */
  private final ProblemsHolder myOriginal;

  public GoProblemsHolderImpl(@NotNull ProblemsHolder original) {
    myOriginal = original;
  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement, @NotNull GoInspectionMessage message, @Nullable LocalQuickFix... fixes) {
    // The range comes from GoInspectionUtil rather than the caller, and toString fills "#ref" with
    // the element's text before delegating.
    myOriginal.registerProblem(psiElement, GoInspectionUtil.getProblemRangeInElement(psiElement), toString(message, psiElement), fixes);
    collectStatistics(message);
  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement, @NotNull GoInspectionMessage message,
                              @NotNull ProblemHighlightType highlightType,
                              @Nullable LocalQuickFix... fixes) {
    // The platform overload takes the message before the highlight type and the range, so the
    // order differs from this method's parameters.
    myOriginal.registerProblem(psiElement, toString(message, psiElement), highlightType, GoInspectionUtil.getProblemRangeInElement(psiElement), fixes);
    collectStatistics(message);
  }

  @Override
  public void registerProblem(@NotNull PsiElement startElement,
                              @NotNull PsiElement endElement,
                              @NotNull GoInspectionMessage message,
                              @NotNull ProblemHighlightType highlightType,
                              boolean onTheFly,
                              @Nullable LocalQuickFix... fixes) {
    // The descriptor is built here from the manager, and this class's "#ref" substitution is not
    // applied to the message text.
    myOriginal.registerProblem(getManager().createProblemDescriptor(startElement, endElement, message.toString(), highlightType, onTheFly, fixes));
    collectStatistics(message);
  }

  @Override
  public void registerProblem(@NotNull PsiReference reference,
                              @NotNull @PrintFormat String problemID,
                              @NotNull String descriptionTemplate,
                              @NotNull ProblemHighlightType highlightType) {
    // problemID is not passed to the platform. It only names the GoInspectionMessage that is
    // recorded for statistics.
    myOriginal.registerProblem(reference, descriptionTemplate, highlightType);
    collectStatistics(GoInspectionMessage.message(problemID));
  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement,
                              @Nullable TextRange rangeInElement,
                              @NotNull GoInspectionMessage message,
                              @Nullable LocalQuickFix... fixes) {
    // The caller's range and the unmodified message text are forwarded.
    myOriginal.registerProblem(psiElement, rangeInElement, message.toString(), fixes);
    collectStatistics(message);
  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement,
                              @NotNull GoInspectionMessage message,
                              @NotNull ProblemHighlightType highlightType,
                              @Nullable TextRange rangeInElement,
                              @Nullable LocalQuickFix... fixes) {
    myOriginal.registerProblem(psiElement, message.toString(), highlightType, rangeInElement, fixes);
    collectStatistics(message);
  }

  @Override
  public boolean isOnTheFly() {
    return myOriginal.isOnTheFly();
  }

  @NotNull
  @Override
  public PsiFile getFile() {
    return myOriginal.getFile();
  }

  @NotNull
  @Override
  public final InspectionManager getManager() {
    // Final, so subclasses can't swap the manager used by the start/end overload.
    return myOriginal.getManager();
  }

  private void collectStatistics(@NotNull GoInspectionMessage message) {
    // The project comes from the wrapped holder and the file from getFile.
    GoInspectionStatisticsReporter.collectStatistics(myOriginal.getProject(), getFile(), message);
  }

  // Substitutes the "#ref" placeholder with the text of the highlighted element
  @NotNull
  private static String toString(@NotNull GoInspectionMessage message, @NotNull PsiElement ref) {
    String messageText = message.toString();
    // The early return skips text extraction when the message has no placeholder.
    if (!messageText.contains("#ref")) return messageText;
    String refText = ProblemDescriptorUtil.extractHighlightedText((TextRange)null, ref);
    // Every occurrence is replaced. For example, "Unused #ref" on an element whose text is foo
    // becomes "Unused foo".
    return StringUtil.replace(messageText, "#ref", refText);
  }
}
