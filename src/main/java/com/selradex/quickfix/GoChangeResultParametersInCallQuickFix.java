/*
 * Offers a change-signature fix for the inner call in f(g()), proposing g's result parameters from
 * f's declared parameters. getMethod checks the outer call f and returns the inner callee g,
 * getParameters reads g's current result parameters, getExpressions converts f's parameter
 * declarations into type holders, and updateRefactoring stores them as result parameters with tab
 * index 1 active. getExpressions resolves f again instead of keeping state from getMethod.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoParameterInfo;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoChangeResultParametersInCallQuickFix extends GoChangeSignatureFromUsageQuickFix<GoCallExpr> {
  public GoChangeResultParametersInCallQuickFix(@NotNull GoCallExpr element) {
    super(element);
  }

  @Nullable
  @Override
  protected GoCallExpr getLocation(@NotNull PsiElement element) {
    return ObjectUtils.tryCast(element, GoCallExpr.class);
  }

  @Nullable
  @Override
  protected GoNamedSignatureOwner getMethod(@NotNull GoCallExpr location) {
    // The outer callee must resolve with at least one parameter declaration; otherwise there is
    // nothing for the inner call's results to match and null declines the fix.
    GoNamedSignatureOwner resolved = resolveMethodFromCall(location);
    GoSignature signature = ObjectUtils.doIfNotNull(resolved, GoSignatureOwner::getSignature);
    GoParameters parameters = ObjectUtils.doIfNotNull(signature, GoSignature::getParameters);
    if (parameters == null || parameters.getParameterDeclarationList().size() == 0) return null;

    // Only a call with exactly one argument qualifies, since getOnlyItem yields null otherwise;
    // that argument is resolved as a call, so f(g()) targets g.
    GoExpression call = ContainerUtil.getOnlyItem(location.getArgumentList().getExpressionList());
    return resolveMethodFromCall(call);
  }

  @NotNull
  @Override
  protected List<GoParameterInfo> getParameters(@NotNull GoSignature signature) {
    return GoChangeSignatureBuilder.getResultParameters(signature);
  }

  @NotNull
  @Override
  protected List<TypeOwnerHolder> getExpressions(@NotNull GoCallExpr location) {
    // notNull relies on the outer call still resolving with a signature and parameter list, the
    // conditions getMethod checked.
    GoNamedSignatureOwner resolved = ObjectUtils.notNull(resolveMethodFromCall(location));
    GoSignature goSignature = ObjectUtils.notNull(resolved.getSignature());
    GoParameters goParameters = ObjectUtils.notNull(goSignature.getParameters());
    return getExpressionsFromParameters(goParameters);
  }

  @NotNull
  @Override
  protected String getParameterKind() {
    return "result parameter";
  }

  @Override
  protected void updateRefactoring(@NotNull GoChangeSignatureBuilder refactoring, @NotNull List<GoParameterInfo> result) {
    refactoring.withResultParameters(result).withActiveTab(1);
  }

  @NotNull
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @Override
  public String getFamilyName() {
    return "Change result parameters in call";
  }
}
