/*
 * Base logic for quick fixes that reshape a function or method signature so it matches one usage
 * site. isAvailable and invoke follow the same chain: find the location from the start element,
 * resolve the target method and its signature, then pass the usage expressions and current
 * parameters to buildParameters to get the new list. isAvailable also collects added, removed and
 * changed entries so it can choose the menu text, which it stores in myText. invoke gives the
 * computed list to a GoChangeSignatureBuilder for each method chosen through
 * refactorImplementations. Subclasses decide what the location is, which method it targets, which
 * list is edited (named by getParameterKind) and how the builder is updated.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoSignature;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoParameterInfo;
import com.selradex.util.GoUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for quick fixes which change the signature of a function or method
 * from the place where it is used.
 *
 * @param <T> type of the location element
 */
abstract class GoChangeSignatureFromUsageQuickFix<T extends GoCompositeElement> extends GoChangeSignatureQuickFixBase {
  protected GoChangeSignatureFromUsageQuickFix(@NotNull T element) {
    super(element);
  }

  /**
   * Returns null when the element is not a usage this fix handles, and both entry points then
   * stop.
   */
  @Nullable
  protected abstract T getLocation(@NotNull PsiElement element);

  @Nullable
  protected abstract GoNamedSignatureOwner getMethod(@NotNull T element);

  @NotNull
  protected abstract List<GoParameterInfo> getParameters(@NotNull GoSignature signature);

  /**
   * Usage-side values whose types are matched against the signature's entries by buildParameters.
   */
  @NotNull
  protected abstract List<TypeOwnerHolder> getExpressions(@NotNull T element);

  @NotNull
  protected abstract String getParameterKind();

  /**
   * Copies the computed list into the builder before doRefactoring runs it.
   */
  protected abstract void updateRefactoring(@NotNull GoChangeSignatureBuilder refactoring, @NotNull List<GoParameterInfo> result);

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    T location = getLocation(startElement);
    if (location == null) return false;

    GoNamedSignatureOwner method = getMethod(location);
    // The fix is offered only when the method's file passes GoUtil.isInProject.
    if (method == null || !GoUtil.isInProject(method.getContainingFile())) return false;

    GoSignature signature = method.getSignature();
    if (signature == null) return false;

    List<TypeOwnerHolder> expressions = getExpressions(location);
    List<GoParameterInfo> parameters = getParameters(signature);

    StringBuilder preview = new StringBuilder();
    List<GoParameterInfo> newParameters = new SmartList<>();
    List<GoParameterInfo> removedParameters = new SmartList<>();
    List<GoParameterInfo> changeParameters = new SmartList<>();
    Set<String> existingNames = GoNameSuggestionProvider.getNamesInContext(signature);
    // Besides the returned list, this overload fills the preview text and the three change lists.
    // A null result means no new list could be built, so the fix is hidden.
    List<GoParameterInfo> result = buildParameters(expressions, parameters, preview, newParameters, removedParameters, changeParameters, existingNames);
    if (result == null) return false;

    String methodKind = UsageViewUtil.getType(method);
    String methodName = method.getName();

    // getOnlyItem yields an element only when the list holds exactly one. The checks run in the
    // order add, remove, change, so a lone addition takes precedence over a lone removal.
    GoParameterInfo newParameter = ContainerUtil.getOnlyItem(newParameters);
    if (newParameter != null) {
      String newParameterTypeText = getTypeText(newParameter);
      // Position in the new list, counted from one: index 1 gives "2nd".
      String ordinal = StringUtil.formatOrdinal(result.indexOf(newParameter) + 1);
      myText = String.format("<html>Add '%s' as %s %s to %s '%s'</html>", newParameterTypeText, ordinal, getParameterKind(), methodKind, methodName);
      return true;
    }

    GoParameterInfo removedParameter = ContainerUtil.getOnlyItem(removedParameters);
    if (removedParameter != null) {
      // A removed entry has no place in the result, so its old index names it.
      String ordinal = StringUtil.formatOrdinal(removedParameter.getOldIndex() + 1);
      myText = String.format("<html>Remove %s %s from %s '%s'</html>", ordinal, getParameterKind(), methodKind, methodName);
      return true;
    }

    GoParameterInfo changedParameter = ContainerUtil.getOnlyItem(changeParameters);
    if (changedParameter != null) {
      // The old type is read from the original list through the entry's old index.
      String oldTypeText = getTypeText(parameters.get(changedParameter.getOldIndex()));
      String newTypeText = getTypeText(changedParameter);
      String ordinal = StringUtil.formatOrdinal(result.indexOf(changedParameter) + 1);
      myText = String.format("<html>Change %s %s of %s '%s' from '%s' to '%s'</html>",
                             ordinal, getParameterKind(), methodKind, methodName, oldTypeText, newTypeText);
      return true;
    }

    // Reached when no single-item case applies, so the preview text lists the whole new signature.
    myText = String.format("<html>Change %ss of %s '%s' to (%s)</html>", getParameterKind(), methodKind, methodName, preview);
    return true;
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    T location = getLocation(startElement);
    if (location == null) return;

    GoNamedSignatureOwner method = getMethod(location);
    if (method == null) return;

    GoSignature signature = method.getSignature();
    if (signature == null) return;

    List<TypeOwnerHolder> expressions = getExpressions(location);
    List<GoParameterInfo> parameters = getParameters(signature);

    StringBuilder preview = new StringBuilder();
    Set<String> existingNames = GoNameSuggestionProvider.getNamesInContext(signature);
    // This overload tracks no change lists, because only the final list is needed here.
    List<GoParameterInfo> result = buildParameters(expressions, parameters, preview, existingNames);
    if (result == null) return;

    // The callback receives the method to rewrite and the implementations flag that
    // refactorImplementations settled on.
    refactorImplementations(method, editor, (m, refactorImplementations) -> {
      GoChangeSignatureBuilder refactoring = GoChangeSignatureBuilder.create(m)
        .refactorImplementations(refactorImplementations)
        .withLocationToSkip(location);
      updateRefactoring(refactoring, result);
      doRefactoring(m, project, refactoring);
    });
  }

  /**
   * Returns a function/method which is referenced by the given #call expression.
   *
   * @param call expression
   * @return function/method which is referenced by the expression or {@code null} if it cannot be resolved
   */
  @Nullable
  protected static GoNamedSignatureOwner resolveMethodFromCall(@Nullable GoExpression call) {
    // First, get the callee expression of the call
    GoExpression expression = ObjectUtils.doIfCast(call, GoCallExpr.class, c -> c.getExpression());

    // Resolve the callee reference
    PsiElement resolve = ObjectUtils.doIfCast(expression, GoResolvable.class, r -> r.resolve());

    // Hopefully, we have got a function/method
    return ObjectUtils.tryCast(resolve, GoNamedSignatureOwner.class);
  }

  /**
   * Finds the closest enclosing named signature owner of the given element,
   * not looking past function literals.
   *
   * @param element any element
   * @return top-level method or function, or {@code null} if the enclosing owner is not top-level
   */
  @Nullable
  protected static GoNamedSignatureOwner getTopLevelMethod(@NotNull PsiElement element) {
    // With strict set to true the element itself is not returned, and the search stops at a
    // function literal, so usages inside a closure give null.
    GoNamedSignatureOwner method = PsiTreeUtil.getParentOfType(element, GoNamedSignatureOwner.class, true, GoFunctionLit.class);
    // Owners that are not top-level declarations are rejected, so callers get null.
    return GoPsiUtil.isTopLevelDeclaration(method) ? method : null;
  }
}
