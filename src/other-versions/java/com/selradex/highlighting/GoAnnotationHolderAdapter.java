/*
 * Lets code written against GoProblemsHolder report problems into an IntelliJ annotation holder.
 * registerProblem(element, message, fixes) records statistics and computes the element's problem
 * range. It then builds a problem descriptor from that range, renders the descriptor's message
 * into a plain annotation message and an HTML tooltip, and attaches the fixes wrapped as
 * intentions. The adapter can be built from a raw holder or from a GoAnnotationHolder; in the
 * second case both write into the same underlying holder. On-the-fly mode and the inspection
 * manager are both taken from the holder and its session.
 */
package com.selradex.highlighting;

import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAsIntentionAdapter;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemDescriptorUtil;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.xml.util.XmlStringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAnnotationHolderAdapter extends GoAnnotationHolderBase implements GoProblemsHolder {

  public GoAnnotationHolderAdapter(@NotNull AnnotationHolder holder) {
    super(holder);
  }

  /**
   * Unwraps the GoAnnotationHolder so that annotations land in the same AnnotationHolder; nothing
   * else from that wrapper is kept.
   */
  public GoAnnotationHolderAdapter(@NotNull GoAnnotationHolder holder) {
    this(holder.getOriginalHolder());
  }

  @Override
  public boolean isOnTheFly() {
    // The holder's batch mode is reported as the opposite of on-the-fly.
    return !myHolder.isBatchMode();
  }

  @NotNull
  @Override
  public InspectionManager getManager() {
    // The manager is looked up for the project of the file that the current session is annotating.
    return InspectionManager.getInstance(myHolder.getCurrentAnnotationSession().getFile().getProject());
  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement, @NotNull GoInspectionMessage message, @Nullable LocalQuickFix... fixes) {
    collectStatistics(message);
    TextRange range = getProblemRange(psiElement);
    // The descriptor is built before the annotation because the message text is rendered from it,
    // and the same descriptor is reused to wrap each local quick fix.
    ProblemDescriptor descriptor = createDescriptor(psiElement, range, message);
    Annotation annotation = createErrorAnnotation(psiElement, range, descriptor);
    addFixes(annotation, descriptor, fixes);

  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement,
                              @NotNull GoInspectionMessage message,
                              @NotNull ProblemHighlightType highlightType,
                              @Nullable LocalQuickFix... fixes) {
    throw new UnsupportedOperationException("not implemented");
  }

  @Override
  public void registerProblem(@NotNull PsiElement startElement,
                              @NotNull PsiElement endElement,
                              @NotNull GoInspectionMessage message,
                              @NotNull ProblemHighlightType highlightType,
                              boolean onTheFly,
                              @Nullable LocalQuickFix... fixes) {
    throw new UnsupportedOperationException("not implemented");
  }

  @Override
  public void registerProblem(@NotNull PsiReference reference,
                              @NotNull String problemID,
                              @NotNull String descriptionTemplate,
                              @NotNull ProblemHighlightType highlightType) {
    throw new UnsupportedOperationException("not implemented");
  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement,
                              @Nullable TextRange rangeInElement,
                              @NotNull GoInspectionMessage message,
                              @Nullable LocalQuickFix... fixes) {
    throw new UnsupportedOperationException("not implemented");
  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement,
                              @NotNull GoInspectionMessage message,
                              @NotNull ProblemHighlightType highlightType,
                              @Nullable TextRange rangeInElement,
                              @Nullable LocalQuickFix... fixes) {
    throw new UnsupportedOperationException("not implemented");
  }

  @NotNull
  private Annotation createErrorAnnotation(@NotNull PsiElement psiElement,
                                           @NotNull TextRange range,
                                           @NotNull ProblemDescriptor descriptor) {
    // The rendered text may be HTML or plain text, and both the plain message and the tooltip are
    // derived from this one string.
    String messageText = ProblemDescriptorUtil.renderDescriptionMessage(descriptor, psiElement);
    String plainMessage = getPlainMessage(messageText);
    String tooltip = getToolTip(messageText);
    // Severity is always ERROR here, whatever highlight type the descriptor carries.
    return myHolder.createAnnotation(HighlightSeverity.ERROR, range, plainMessage, tooltip);
  }

  @NotNull
  private static String getPlainMessage(@NotNull String messageText) {
    // Tags are removed before entities are unescaped, so an escaped "&lt;b&gt;" becomes literal
    // text rather than being stripped as a tag; "<html>a &lt; <b>b</b></html>" becomes "a < b".
    return messageText.startsWith("<html>")
           ? StringUtil.unescapeXmlEntities(XmlStringUtil.stripHtml(messageText).replaceAll("<[^>]*>", ""))
           : messageText;
  }

  @NotNull
  private static String getToolTip(@NotNull String messageText) {
    // For HTML input, stripHtml removes the html and body wrapper, so inner markup such as bold
    // tags still renders; plain input is escaped instead, so "a < b" shows literally. In both
    // cases wrapInHtml adds a single wrapper, which turns "a < b" into "<html>a &lt; b</html>".
    String escapedMessage = messageText.startsWith("<html>")
                            ? XmlStringUtil.stripHtml(messageText)
                            : XmlStringUtil.escapeString(messageText);
    return XmlStringUtil.wrapInHtml(escapedMessage);
  }

  private static void addFixes(@NotNull Annotation annotation,
                               @NotNull ProblemDescriptor descriptor,
                               @Nullable LocalQuickFix[] fixes) {
    // A null varargs array means no fixes; an empty one just skips the loop.
    if (fixes == null) {
      return;
    }

    for (LocalQuickFix fix : fixes) {
      // Fixes that already implement IntentionAction are registered directly; the rest are wrapped
      // with the shared descriptor so that each fix runs against the reported element.
      IntentionAction intentionAction = fix instanceof IntentionAction
                                        ? (IntentionAction)fix
                                        : new LocalQuickFixAsIntentionAdapter(fix, descriptor);
      annotation.registerFix(intentionAction);
    }
  }
}
