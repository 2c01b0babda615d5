/*
 * Silences the unused-call-result inspection for one called function by recording an exclusion in
 * the project's current inspection profile. invoke moves from the call to its callee expression
 * and resolves it to a function or method declaration, then asks the profile to update that
 * inspection's settings. If any step in that chain yields nothing, no change is made. As a
 * LowPriorityAction it appears low in the intention list.
 */
package com.selradex.quickfix;

import com.selradex.inspections.GoUnusedCallResultInspection;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoResolvable;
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

public class GoIgnoreUnusedCallResultQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement implements LowPriorityAction {
  public static final String NAME = "Ignore unused call result";
  /**
   * The key is named after the inspection's short name, which is how the profile finds that
   * inspection's settings to modify.
   */
  private static final Key<GoUnusedCallResultInspection> INSPECTION_KEY =
    Key.create(new GoUnusedCallResultInspection().getShortName());

  public GoIgnoreUnusedCallResultQuickFix(@NotNull GoCallExpr element) {
    super(element);
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable("is null when called from inspection") Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    GoCallExpr callExpr = ObjectUtils.tryCast(startElement, GoCallExpr.class);
    // Only a callee that can be resolved is followed; other callee expressions leave resolvable
    // null.
    GoResolvable resolvable = ObjectUtils.tryCast(callExpr != null ? callExpr.getExpression() : null, GoResolvable.class);
    GoFunctionOrMethodDeclaration declaration = ObjectUtils.tryCast(resolvable != null ? resolvable.resolve() : null, 
                                                                    GoFunctionOrMethodDeclaration.class);
    // A callee that resolves to anything other than a function or method declaration is ignored.
    if (declaration != null) {
      InspectionProfile profile = InspectionProfileManager.getInstance(project).getCurrentProfile();
      // The change is applied through the profile rather than the file, so the exclusion is passed
      // both the call and its declaration and the source text stays as it is.
      profile.modifyToolSettings(INSPECTION_KEY, startElement, (inspection) -> inspection.exclude(callExpr, declaration));
    }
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
