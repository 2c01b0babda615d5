/*
 * Offers a change-signature fix at a statement such as return g(), proposing g's result parameters
 * from the declared results of the owner getTopLevelMethod finds for the return statement.
 * getMethod checks that this owner has non-void results and resolves the single returned call,
 * getParameters reads the callee's current result parameters, getExpressions converts the owner's
 * results into type holders, and updateRefactoring stores them as result parameters with tab index
 * 1 active.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoReturnStatement;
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

public class GoChangeResultParametersInReturnQuickFix extends GoChangeSignatureFromUsageQuickFix<GoReturnStatement> {
  public GoChangeResultParametersInReturnQuickFix(@NotNull GoReturnStatement element) {
    super(element);
  }

  @Nullable
  @Override
  protected GoReturnStatement getLocation(@NotNull PsiElement element) {
    return ObjectUtils.tryCast(element, GoReturnStatement.class);
  }

  @Nullable
  @Override
  protected GoNamedSignatureOwner getMethod(@NotNull GoReturnStatement location) {
    // The owner must have a result that is present and not void; otherwise null declines the fix.
    GoNamedSignatureOwner owner = getTopLevelMethod(location);
    GoSignature signature = ObjectUtils.doIfNotNull(owner, GoSignatureOwner::getSignature);
    GoResult result = ObjectUtils.doIfNotNull(signature, GoSignature::getResult);
    if (result == null || result.isVoid()) return null;

    // Exactly one returned expression is required; return g(), nil has two, so getOnlyItem yields
    // null.
    GoExpression call = ContainerUtil.getOnlyItem(location.getExpressionList());
    return resolveMethodFromCall(call);
  }

  @NotNull
  @Override
  protected List<GoParameterInfo> getParameters(@NotNull GoSignature signature) {
    return GoChangeSignatureBuilder.getResultParameters(signature);
  }

  @NotNull
  @Override
  protected List<TypeOwnerHolder> getExpressions(@NotNull GoReturnStatement location) {
    // Same getTopLevelMethod lookup as getMethod, so the owner's results, not the callee's, become
    // the expressions.
    GoNamedSignatureOwner resolved = ObjectUtils.notNull(getTopLevelMethod(location));
    GoSignature goSignature = ObjectUtils.notNull(resolved.getSignature());
    return getExpressionsFromResultParameters(goSignature.getResult());
  }

  @NotNull
  @Override
  protected String getParameterKind() {
    return "result parameter";
  }

  @Override
  protected void updateRefactoring(@NotNull GoChangeSignatureBuilder refactoring, @NotNull List<GoParameterInfo> result) {
    // Also sets the active tab to index 1, as the other result-parameter fixes do.
    refactoring.withResultParameters(result).withActiveTab(1);
  }

  @NotNull
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @Override
  public String getFamilyName() {
    return "Change result parameters in return";
  }
}
