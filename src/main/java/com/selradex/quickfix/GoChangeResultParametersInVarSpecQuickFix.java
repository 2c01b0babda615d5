/*
 * Offers a signature change for a variable declaration whose initializer is a single call. It
 * resolves the called function and proposes new result parameters for it, one for each variable
 * the declaration names. Each override supplies the base class with one step: the location, the
 * function, its current results, the new entries, the label and the way the builder is set up.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoVarSpec;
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

public class GoChangeResultParametersInVarSpecQuickFix extends GoChangeSignatureFromUsageQuickFix<GoVarSpec> {
  public GoChangeResultParametersInVarSpecQuickFix(@NotNull GoVarSpec element) {
    super(element);
  }

  @Nullable
  @Override
  protected GoVarSpec getLocation(@NotNull PsiElement element) {
    // Any element that is not a variable spec yields null, so no location is found.
    return ObjectUtils.tryCast(element, GoVarSpec.class);
  }

  @Nullable
  @Override
  protected GoNamedSignatureOwner getMethod(@NotNull GoVarSpec location) {
    // getOnlyItem gives null unless the spec has exactly one initializer. So `var a, b = f()`
    // passes the call to f on, while `var a, b = x, y` passes null.
    return resolveMethodFromCall(ContainerUtil.getOnlyItem(location.getExpressionList()));
  }

  @NotNull
  @Override
  protected List<GoParameterInfo> getParameters(@NotNull GoSignature signature) {
    return GoChangeSignatureBuilder.getResultParameters(signature);
  }

  @NotNull
  @Override
  protected List<TypeOwnerHolder> getExpressions(@NotNull GoVarSpec location) {
    // The holders come from the defined names, not the initializer. For example, `var a, b = f()`
    // gives two holders, a then b, which is the count the results should reach.
    return StreamEx.of(location.getDefinitionList()).map(TypeOwnerHolder::new).toList();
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
    return "Change result parameters in variable specification";
  }
}
