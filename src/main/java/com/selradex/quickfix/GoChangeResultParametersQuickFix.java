/*
 * Offers a change to the result parameters of the function that contains a return statement. It
 * bases the proposal on the values that the statement returns. When the statement returns a lone
 * call to a function with several results, those results stand for the returned values. The other
 * overrides give the base class the current results, the label and a builder that opens on the
 * result tab.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameters;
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

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoChangeResultParametersQuickFix extends GoChangeSignatureFromUsageQuickFix<GoReturnStatement> {
  public GoChangeResultParametersQuickFix(@NotNull GoReturnStatement element) {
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
    // The function to change is the one that contains the return, not any function the return
    // calls.
    return getTopLevelMethod(location);
  }

  @NotNull
  @Override
  protected List<GoParameterInfo> getParameters(@NotNull GoSignature signature) {
    return GoChangeSignatureBuilder.getResultParameters(signature);
  }

  @NotNull
  @Override
  protected List<TypeOwnerHolder> getExpressions(@NotNull GoReturnStatement location) {
    // This is only non-null when the statement returns exactly one expression and that expression
    // resolves as a call. Any null link in the chain below leaves parameters null and results
    // empty.
    GoNamedSignatureOwner method = resolveMethodFromCall(ContainerUtil.getOnlyItem(location.getExpressionList()));
    GoSignature signature = ObjectUtils.doIfNotNull(method, GoSignatureOwner::getSignature);
    GoResult result = ObjectUtils.doIfNotNull(signature, GoSignature::getResult);
    GoParameters parameters = ObjectUtils.doIfNotNull(result, GoResult::getParameters);
    // One holder per result name, an unnamed declaration counting once. For example, g returning
    // (int, error) or (a, b int) has two results and yields two holders.
    List<TypeOwnerHolder> results = parameters != null ? getExpressionsFromParameters(parameters) : List.of();
    // A callee with more than one result stands in for the whole return list. For example, `return
    // g()`, where g returns (int, error), gives two holders instead of one for the call. A callee
    // with a single result falls through.
    if (results.size() > 1) return results;
    // Otherwise there is one holder per returned expression. For example, `return x, nil` gives
    // two holders and a bare `return` gives none.
    return StreamEx.of(location.getExpressionList()).map(TypeOwnerHolder::new).toList();
  }

  @NotNull
  @Override
  protected String getParameterKind() {
    return "result parameter";
  }

  @Override
  protected void updateRefactoring(@NotNull GoChangeSignatureBuilder refactoring, @NotNull List<GoParameterInfo> result) {
    // tab 1 is the result parameters tab
    refactoring.withResultParameters(result).withActiveTab(1);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return "Change result parameters";
  }
}
