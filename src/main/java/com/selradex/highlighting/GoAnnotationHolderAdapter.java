/*
 * Turns inspection problems into editor error annotations by adapting the platform annotation
 * holder to the GoProblemsHolder interface. Only the element-plus-message overload of
 * registerProblem builds an annotation. It records statistics, takes the range and descriptor from
 * the base class, and builds an ERROR annotation. The annotation's message is plain text and its
 * tooltip is HTML. Quick fixes are then attached and the annotation is committed with create().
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
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.xml.util.XmlStringUtil;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAnnotationHolderAdapter extends GoAnnotationHolderBase implements GoProblemsHolder {

  /**
   * The platform holder goes to the base class, and every annotation below is built through
   * myHolder.
   */
  public GoAnnotationHolderAdapter(@NotNull AnnotationHolder holder) {
    super(holder);
  }

  /**
   * Unwraps the Go holder to its original platform holder, so both adapters write into the same
   * underlying annotation holder.
   */
  public GoAnnotationHolderAdapter(@NotNull GoAnnotationHolder holder) {
    this(holder.getOriginalHolder());
  }

  @Override
  public boolean isOnTheFly() {
    // On-the-fly means the opposite of batch mode, so an editor pass reports true and a batch run
    // reports false.
    return !myHolder.isBatchMode();
  }

  @NotNull
  @Override
  public InspectionManager getManager() {
    // The project comes from the file of the current annotation session, so this must only be
    // called while a session is active.
    return InspectionManager.getInstance(myHolder.getCurrentAnnotationSession().getFile().getProject());
  }

  @Override
  public void registerProblem(@NotNull PsiElement psiElement,
                              @NotNull GoInspectionMessage message,
                              @Nullable LocalQuickFix... fixes) {
    // The single descriptor built here both renders the message text and backs the quick-fix
    // adapters, so the range, message and fixes stay consistent. Nothing is registered until
    // create() is called on the builder.
    collectStatistics(message);
    TextRange range = getProblemRange(psiElement);
    ProblemDescriptor descriptor = createDescriptor(psiElement, range, message);
    withFixes(newErrorAnnotation(psiElement, range, descriptor), descriptor, fixes).create();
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
  private AnnotationBuilder newErrorAnnotation(@NotNull PsiElement psiElement,
                                               @NotNull TextRange range,
                                               @NotNull ProblemDescriptor descriptor) {
    // The rendered text may be HTML or plain text, so it is reduced to plain text for the
    // annotation message and separately made into HTML for the tooltip.
    String messageText = ProblemDescriptorUtil.renderDescriptionMessage(descriptor, psiElement);
    return myHolder.newAnnotation(HighlightSeverity.ERROR, getPlainMessage(messageText))
      .range(range)
      .tooltip(getToolTip(messageText));
  }

  @NotNull
  private static String getPlainMessage(@NotNull String messageText) {
    String result = messageText;
    // For HTML messages, the wrapper is stripped, any remaining tags are removed and entities are
    // unescaped, so "<html>a <b>x</b> &amp; y</html>" becomes "a x & y".
    if (messageText.startsWith("<html>")) {
      result = StringUtil.unescapeXmlEntities(XmlStringUtil.stripHtml(messageText).replaceAll("<[^>]*>", ""));
    }
    return result;
  }

  @NotNull
  private static String getToolTip(@NotNull String messageText) {
    // HTML input loses its outer wrapper and is wrapped again, keeping the inner tags, so it is
    // never nested twice. Plain input is escaped first, so "a < b" shows in the tooltip as "a &lt;
    // b" rather than being read as markup.
    return XmlStringUtil.wrapInHtml(
      messageText.startsWith("<html>")
      ? XmlStringUtil.stripHtml(messageText)
      : XmlStringUtil.escapeString(messageText));
  }

  @NotNull
  private static AnnotationBuilder withFixes(@NotNull AnnotationBuilder annotation,
                                             @NotNull ProblemDescriptor descriptor,
                                             @Nullable LocalQuickFix[] fixes) {
    // A null array means no fixes, and the builder is returned unchanged.
    if (fixes == null) {
      return annotation;
    }

    // Fixes are attached in array order. A fix that already is an IntentionAction is used
    // directly; any other is wrapped with the descriptor, so invoking it from the editor still
    // receives the problem it was registered for.
    return StreamEx.of(fixes).foldLeft(
      annotation,
      (a, fix) -> {
        IntentionAction intentionAction = fix instanceof IntentionAction
                                          ? ((IntentionAction)fix)
                                          : new LocalQuickFixAsIntentionAdapter(fix, descriptor);
        return a.withFix(intentionAction);
      });
  }
}
