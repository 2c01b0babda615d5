/*
 * Offers a change-signature fix from a Go call, proposing the callee's parameter list from the
 * call's arguments. The class supplies hooks to the base quick fix: getLocation narrows the
 * element to a call, getMethod picks the callee, getParameters reads its current parameters,
 * getExpressions turns the arguments into type holders, and updateRefactoring writes the proposed
 * list into the builder as parameters. Arguments are expanded when the call forwards another
 * call's results or spreads a slice.
 */
package com.selradex.quickfix;

import com.selradex.GoTypes;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.fake.GoFakeTypeOwner;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoChangeSignatureUsageProcessor;
import com.selradex.refactor.changeSignature.GoParameterInfo;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoChangeParametersQuickFix extends GoChangeSignatureFromUsageQuickFix<GoCallExpr> {
  public GoChangeParametersQuickFix(@NotNull GoCallExpr element) {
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
    // Returns null, declining the fix, when the callee resolves and
    // GoChangeSignatureUsageProcessor.getMethodExpressionType reports a non-null type for this
    // call against its signature; a callee that resolves without a signature is still returned.
    GoNamedSignatureOwner resolved = resolveMethodFromCall(location);
    GoSignature signature = ObjectUtils.doIfNotNull(resolved, GoSignatureOwner::getSignature);
    if (signature != null && GoChangeSignatureUsageProcessor.getMethodExpressionType(location, signature) != null) return null;
    return resolved;
  }

  @NotNull
  @Override
  protected List<GoParameterInfo> getParameters(@NotNull GoSignature signature) {
    return GoChangeSignatureBuilder.getParameters(signature);
  }

  @NotNull
  @Override
  protected List<TypeOwnerHolder> getExpressions(@NotNull GoCallExpr location) {
    // In Go, f(g()) passes each result of g as its own argument, so when the only argument is a
    // call with resolvable result parameters, those stand in for the arguments.
    List<GoExpression> arguments = location.getArgumentList().getExpressionList();
    GoParameters results = getResultParametersFromSingleCall(arguments);
    if (results != null) {
      List<TypeOwnerHolder> result = getExpressionsFromParameters(results);
      // Only more than one holder is kept: if g returns just int, the single argument g() itself
      // is used below.
      if (result.size() > 1) return result;
    }

    return StreamEx.of(arguments).map(argument -> {
      // a spread argument "xs..." stands for the slice's element type
      PsiElement ellipsis = PsiTreeUtil.skipWhitespacesAndCommentsForward(argument);
      if (ellipsis != null && ellipsis.getNode().getElementType() == GoTypes.TRIPLE_DOT) {
        GoType goType = ObjectUtils.doIfCast(argument.getGoType(null), GoArrayOrSliceType.class, GoArrayOrSliceType::getType);
        // A spread argument whose type is not an array or slice falls through to a plain holder.
        if (goType != null) {
          GoFakeTypeOwner fakeElement = new GoFakeTypeOwner(argument.getManager(), goType, argument.getContainingFile());
          return new TypeOwnerHolder(fakeElement, true);
        }
      }
      return new TypeOwnerHolder(argument);
    }).toList();
  }

  @Nullable
  private static GoParameters getResultParametersFromSingleCall(@NotNull List<GoExpression> arguments) {
    GoNamedSignatureOwner resolved = resolveMethodFromCall(ContainerUtil.getOnlyItem(arguments));
    GoSignature signature = ObjectUtils.doIfNotNull(resolved, GoSignatureOwner::getSignature);
    GoResult result = ObjectUtils.doIfNotNull(signature, GoSignature::getResult);
    return ObjectUtils.doIfNotNull(result, GoResult::getParameters);
  }

  @NotNull
  @Override
  protected String getParameterKind() {
    return "parameter";
  }

  @Override
  protected void updateRefactoring(@NotNull GoChangeSignatureBuilder refactoring, @NotNull List<GoParameterInfo> result) {
    // Only the parameter list is set here; the result-parameter fixes also set the active tab.
    refactoring.withParameters(result);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return "Change parameters";
  }
}
