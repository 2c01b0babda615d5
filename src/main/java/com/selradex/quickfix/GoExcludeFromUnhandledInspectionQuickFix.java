/*
 * Low-priority quick fix and intention that stops the unhandled-error-result inspection from
 * reporting calls to a particular function or method. invoke resolves the call's reference to its
 * named signature owner and asks the current inspection profile to add that target to the
 * inspection's exclusions.
 */
package com.selradex.quickfix;

import com.selradex.inspections.GoUnhandledErrorResultInspection;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.profile.codeInspection.InspectionProfileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoExcludeFromUnhandledInspectionQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement implements LowPriorityAction {
  public static final String NAME = "Do not report this method/function anymore";
  /**
   * The key is built from the inspection's short name, which is how modifyToolSettings finds the
   * matching tool in the profile.
   */
  private static final Key<GoUnhandledErrorResultInspection> INSPECTION_KEY = Key.create(new GoUnhandledErrorResultInspection().getShortName());

  public GoExcludeFromUnhandledInspectionQuickFix(@NotNull GoCallExpr element) {
    super(element);
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @SuppressWarnings("unused") @Nullable("is null when called from inspection") Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    GoCallExpr callExpr = ObjectUtils.tryCast(startElement, GoCallExpr.class);
    GoReferenceExpression ref = callExpr != null ? GoPsiUtil.getCallReference(callExpr) : null;
    GoNamedSignatureOwner method = ref != null ? ObjectUtils.tryCast(ref.resolve(), GoNamedSignatureOwner.class) : null;
    // Calls whose reference does not resolve to a named signature owner are left alone.
    if (method == null) return;

    InspectionProfile profile = InspectionProfileManager.getInstance(project).getCurrentProfile();
    // The change goes to the profile currently in use for the project, scoped by startElement, and
    // the inspection's exclude receives both the call and its resolved target.
    profile.modifyToolSettings(INSPECTION_KEY, startElement, i -> i.exclude(callExpr, method));
  }

  @NotNull
  @Override
  public String getText() {
    return NAME;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }
}
