/*
 * Offers a signature change when a function reference is used where a different function type is
 * expected. The referenced function's parameters and results are each compared against the
 * expected type's parameters and results. isAvailable works out both proposals to build the label,
 * then keeps only the label. invoke repeats the same resolution and matching, then runs a
 * change-signature builder for each target handed back by refactorImplementations, applying
 * whichever lists changed.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoSignature;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoParameterInfo;
import com.selradex.util.GoUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.ObjectUtils;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoChangeSignatureFromFunctionTypeQuickFix extends GoChangeSignatureQuickFixBase {
  /**
   * This is a smart pointer, so the expected signature can be fetched again after edits. Once that
   * element is gone, getElement returns null, and the fix is then unavailable or does nothing.
   */
  private final SmartPsiElementPointer<GoSignature> myExpectedSignature;

  public GoChangeSignatureFromFunctionTypeQuickFix(@NotNull GoExpression expression, @NotNull GoSignature expectedSignature) {
    super(expression);
    myExpectedSignature = SmartPointerManager.getInstance(expectedSignature.getProject()).createSmartPsiElementPointer(expectedSignature);
  }

  @Override
  public boolean isAvailable(@NotNull Project project,
                             @NotNull PsiFile file,
                             @NotNull PsiElement element,
                             @NotNull PsiElement context) {
    GoResolvable location = ObjectUtils.tryCast(element, GoResolvable.class);
    if (location == null) return false;
    GoNamedSignatureOwner method = ObjectUtils.tryCast(location.resolve(), GoNamedSignatureOwner.class);
    // The resolved function must be a named signature owner whose file GoUtil.isInProject accepts.
    if (method == null || !GoUtil.isInProject(method.getContainingFile())) return false;

    GoSignature signature = method.getSignature();
    if (signature == null) return false;
    GoSignature expectedSignature = myExpectedSignature.getElement();
    if (expectedSignature == null) return false;
    // The expected type's parameter types act as the values to match against the function's
    // current parameters.
    List<TypeOwnerHolder> expressions = getExpressionsFromParameters(expectedSignature.getParameters());
    List<GoParameterInfo> parameters = GoChangeSignatureBuilder.getParameters(signature);
    StringBuilder parametersPreview = new StringBuilder();
    // This name set is built once and passed to both the parameter match and the result match.
    Set<String> existingNames = GoNameSuggestionProvider.getNamesInContext(signature);
    List<GoParameterInfo> suggestedParameters = buildParameters(expressions, parameters, parametersPreview, existingNames);

    List<TypeOwnerHolder> resultExpressions = getExpressionsFromResultParameters(expectedSignature.getResult());
    List<GoParameterInfo> resultParameters = GoChangeSignatureBuilder.getResultParameters(signature);
    StringBuilder resultParametersPreview = new StringBuilder();
    List<GoParameterInfo> suggestedResultParameters = buildParameters(resultExpressions, resultParameters, resultParametersPreview, existingNames);

    // A null from buildParameters counts as nothing to propose for that list. The fix is offered
    // if at least one of the two lists differs.
    if (suggestedParameters == null && suggestedResultParameters == null) return false;

    String methodKind = UsageViewUtil.getType(method);
    String methodName = method.getName();
    // Both previews always appear in the label, even when one list is unchanged. For example, the
    // label can read: Change signature of function 'f' to (x int) (error).
    myText = String.format("<html>Change signature of %s '%s' to (%s) (%s)</html>", methodKind, methodName, parametersPreview, resultParametersPreview);
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement element, @NotNull PsiElement context) {
    // Nothing from isAvailable is kept, so the pointer, the resolution and both matches are done
    // again here. The previews go into builders that are then discarded.
    GoResolvable location = ObjectUtils.tryCast(element, GoResolvable.class);
    if (location == null) return;
    GoNamedSignatureOwner method = ObjectUtils.tryCast(location.resolve(), GoNamedSignatureOwner.class);
    if (method == null) return;
    GoSignature signature = method.getSignature();
    if (signature == null) return;
    GoSignature expectedSignature = myExpectedSignature.getElement();
    if (expectedSignature == null) return;

    List<TypeOwnerHolder> expressions = getExpressionsFromParameters(expectedSignature.getParameters());
    List<GoParameterInfo> parameters = GoChangeSignatureBuilder.getParameters(signature);
    Set<String> existingNames = GoNameSuggestionProvider.getNamesInContext(signature);
    List<GoParameterInfo> suggestedParameters = buildParameters(expressions, parameters, new StringBuilder(), existingNames);

    List<TypeOwnerHolder> resultExpressions = getExpressionsFromResultParameters(expectedSignature.getResult());
    List<GoParameterInfo> resultParameters = GoChangeSignatureBuilder.getResultParameters(signature);
    List<GoParameterInfo> suggestedResultParamerers = buildParameters(resultExpressions, resultParameters, new StringBuilder(), existingNames);

    if (suggestedParameters == null && suggestedResultParamerers == null) return;
    // Each target gets its own builder, and the skipped location is the reference that raised the
    // fix.
    refactorImplementations(method, editor, (target, refactorImplementations) -> {
      GoChangeSignatureBuilder refactoring = GoChangeSignatureBuilder.create(target)
        .refactorImplementations(refactorImplementations)
        .withLocationToSkip(location);
      // When only the results change, withParameters is left out, so the parameters stay as they
      // are.
      if (suggestedParameters != null) {
        refactoring.withParameters(suggestedParameters);
      }
      else {
        // only results change: open the result parameters tab
        refactoring.withActiveTab(1);
      }
      if (suggestedResultParamerers != null) {
        refactoring.withResultParameters(suggestedResultParamerers);
      }
      // The result parameters are set after the tab choice, so a builder can carry both lists,
      // either list alone, and the result tab.
      doRefactoring(target, project, refactoring);
    });
  }

  @Override
  protected boolean variadicParameterAcceptsOnlyVariadicExpression(@NotNull List<TypeOwnerHolder> expressions) {
    // This check returns true for every expression list in this fix, whatever the list holds.
    return true;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return "Change signature from function type";
  }
}
