package com.selradex.inspections.core;

import com.selradex.psi.GoFile;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoVisitor;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.xml.util.XmlStringUtil;
import org.jetbrains.annotations.NotNull;

import java.util.ResourceBundle;

/**
 * The base of the Go inspections: they visit Go files only and report through a GoProblemsHolder,
 * which records the statistics of each problem.
 */
public abstract class GoInspectionBase extends LocalInspectionTool {
  /** Stands for the text of the highlighted element in a message. */
  protected static final String REF = "#ref";

  @NotNull
  @Override
  public final PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly, @NotNull LocalInspectionToolSession session) {
    if (!(holder.getFile() instanceof GoFile) || !isEnabledOnFile((GoFile)holder.getFile())) return PsiElementVisitor.EMPTY_VISITOR;
    GoProblemsHolder problemsHolder = new GoProblemsHolderImpl(holder);
    checkFile((GoFile)holder.getFile(), problemsHolder);
    return buildGoVisitor(problemsHolder, session);
  }

  protected boolean isEnabledOnFile(@NotNull GoFile file) {
    return true;
  }

  /** Checks the file as a whole, before its elements are visited. */
  protected void checkFile(@NotNull GoFile file, @NotNull GoProblemsHolder problemsHolder) {
  }

  @NotNull
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor();
  }

  /**
   * The message of a GoBundle key, or, for the inspections that write their text in place, the
   * printf template itself.
   */
  @NotNull
  public static GoInspectionMessage message(@NotNull String keyOrTemplate, @NotNull Object... params) {
    return ResourceBundle.getBundle(GoBundle.BUNDLE).containsKey(keyOrTemplate)
           ? GoInspectionMessageWithI18n.message(keyOrTemplate, params)
           : GoInspectionMessage.message(keyOrTemplate, params);
  }

  /** The text as code in a message. */
  @NotNull
  public static String code(@NotNull String text) {
    return "<code>" + XmlStringUtil.escapeString(text) + "</code>";
  }

  @NotNull
  public static String code(@NotNull PsiElement element) {
    return code(element.getText());
  }

  public static LocalQuickFix @NotNull [] fixes(LocalQuickFix @NotNull ... fixes) {
    return fixes;
  }

  /**
   * The highlighting of a problem that the inspection shows in its own way (weaker than its level)
   * unless the user set the inspection's level in the profile; the stand-in's profile keeps the
   * levels plugin.xml registers, so the inspection's own highlighting stands.
   */
  @NotNull
  protected ProblemHighlightType nonDefaultHighlightingType(@NotNull ProblemHighlightType highlightType, @NotNull PsiElement context) {
    return highlightType;
  }
}
