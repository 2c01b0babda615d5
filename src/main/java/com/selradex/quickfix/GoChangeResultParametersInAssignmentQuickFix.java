/*
 * Offers a change-signature fix at an assignment whose right side is a single call, proposing that
 * callee's result parameters from the assignment's left-hand expressions. getMethod resolves the
 * call, getParameters reads its current result parameters, getExpressions maps each assigned
 * target to a type holder, and updateRefactoring stores the proposed list as result parameters
 * with tab index 1 active.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSignature;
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

public class GoChangeResultParametersInAssignmentQuickFix extends GoChangeSignatureFromUsageQuickFix<GoAssignmentStatement> {
  public GoChangeResultParametersInAssignmentQuickFix(@NotNull GoAssignmentStatement element) {
    super(element);
  }

  @Nullable
  @Override
  protected GoAssignmentStatement getLocation(@NotNull PsiElement element) {
    return ObjectUtils.tryCast(element, GoAssignmentStatement.class);
  }

  @Nullable
  @Override
  protected GoNamedSignatureOwner getMethod(@NotNull GoAssignmentStatement location) {
    // getOnlyItem gives null unless the right side has exactly one expression, so a, b = x, y
    // yields no single call to resolve, while a, b = g() resolves g.
    GoExpression expression = ContainerUtil.getOnlyItem(location.getExpressionList());
    return resolveMethodFromCall(expression);
  }

  @NotNull
  @Override
  protected List<GoParameterInfo> getParameters(@NotNull GoSignature signature) {
    return GoChangeSignatureBuilder.getResultParameters(signature);
  }

  @NotNull
  @Override
  protected List<TypeOwnerHolder> getExpressions(@NotNull GoAssignmentStatement location) {
    List<GoExpression> arguments = location.getLeftHandExprList().getExpressionList();
    // Each left-hand expression is wrapped as is and in order, so a, b, c = g() gives three
    // holders from a, b and c.
    return StreamEx.of(arguments).map(TypeOwnerHolder::new).toList();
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
    return "Change result parameters in assignment";
  }
}
