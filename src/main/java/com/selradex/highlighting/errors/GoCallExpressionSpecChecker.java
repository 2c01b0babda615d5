/*
 * Reports argument errors on a call in three exclusive stages. Conversions come first and end the
 * check. Then a "..." passed to any builtin but append is reported. Only after that is the
 * argument count compared with the resolved signature. The count adds the receiver for method
 * expressions, expands a single call argument into its result count, and treats a variadic last
 * parameter as optional when no "..." is written.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks the arguments of a call: a conversion takes exactly one value and no "...", only append
 * of the builtins takes "...", and a function gets as many arguments as it has parameters.
 */
public class GoCallExpressionSpecChecker extends GoSpecCheckerBase<GoCallExpr> {
  public GoCallExpressionSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoCallExpr call) {
    GoArgumentList arguments = call.getArgumentList();
    // Parentheses around the callee are dropped, so "(f)(x)" is checked like "f(x)".
    GoExpression callee = GoPsiImplUtil.unwrapParentheses(call.getExpression());
    if (arguments == null || callee == null) return;
    List<GoExpression> list = arguments.getExpressionList();
    if (GoPsiUtil.isConversionExpression(call)) {
      String type = callee.getText();
      // The branches are ordered so that a conversion with "..." gets only that message, even when
      // it also has zero or several values.
      GoInspectionMessage message = arguments.getTripleDot() != null
                                    ? GoInspectionMessageWithI18n.message("go.error.annotator.invalid.use.of.triple.dot.in.conversion", type)
                                    : list.isEmpty() ? GoInspectionMessageWithI18n.message("go.error.annotator.missing.argument.to.conversion", type)
                                    : list.size() > 1 ? GoInspectionMessageWithI18n.message("go.error.annotator.too.many.arguments.to.conversion", type)
                                    : null;
      if (message != null) myHolder.newErrorAnnotation(arguments, message).create();
      // Returning here keeps the signature checks below from running on a type name.
      return;
    }
    // Only a reference expression is resolved; any other callee, such as a function literal,
    // leaves target null and skips the builtin check.
    PsiElement target = callee instanceof GoReferenceExpression ? ((GoReferenceExpression)callee).resolve() : null;
    if (arguments.getTripleDot() != null && target instanceof GoFunctionDeclaration && GoPsiImplUtil.builtin(target) &&
        !"append".equals(((GoFunctionDeclaration)target).getName())) {
      GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.invalid.use.of.triple.dot.with.builtin", callee.getText());
      // The error is placed on the "..." token, not on the whole argument list.
      myHolder.newErrorAnnotation(arguments.getTripleDot(), message).create();
      return;
    }
    checkArgumentCount(call, callee, arguments);
  }

  private void checkArgumentCount(@NotNull GoCallExpr call, @NotNull GoExpression callee, @NotNull GoArgumentList arguments) {
    GoSignatureOwner function = GoPsiImplUtil.resolveCall(call);
    GoSignature signature = function != null ? function.getSignature() : null;
    // With no resolved signature there is nothing to count against, so no error is reported.
    if (signature == null) return;
    GoParameterDeclaration last = ContainerUtil.getLastItem(signature.getParameters().getParameterDeclarationList());
    // In Go only the last parameter can be variadic, so this one declaration is enough to check.
    boolean variadic = last != null && last.isVariadic();
    // "f(xs...)" to a function that is not variadic is the types inspection's problem.
    if (arguments.isVariadic() && !variadic) return;
    // A method expression adds one slot for its explicit receiver: for m(x int), "T.m(t, x)" needs
    // 2.
    int parameters = GoPsiImplUtil.getArity(function) + (isMethodExpression(callee, function) ? 1 : 0);
    List<GoExpression> list = arguments.getExpressionList();
    int count = list.size();
    // f(g()) passes all the results of g.
    if (count == 1 && !arguments.isVariadic()) count = Math.max(count, GoInspectionUtil.getExpressionResultCount(list.get(0)));
    // spread: the function is variadic and the call lists separate values, so the variadic
    // parameter may take none or many of them.
    boolean spread = variadic && !arguments.isVariadic();
    String name = callee.getText();
    // For f(a int, b ...int), parameters is 2 and spread is true, so f(1) and f(1, 2, 3) pass
    // while f() is too few. "f(1, xs...)" makes spread false and needs exactly 2.
    if (count < (spread ? parameters - 1 : parameters)) {
      myHolder.newErrorAnnotation(arguments, GoInspectionMessageWithI18n.message("go.error.annotator.not.enough.arguments.in.call", name)).create();
    }
    else if (!spread && count > parameters) {
      myHolder.newErrorAnnotation(arguments, GoInspectionMessageWithI18n.message("go.error.annotator.too.many.arguments.in.call", name)).create();
    }
  }

  /**
   * "T.m(t, x)" and "(*T).m(t, x)" pass the receiver as the first argument.
   */
  private static boolean isMethodExpression(@NotNull GoExpression callee, @Nullable GoSignatureOwner function) {
    if (!(function instanceof GoMethodDeclaration || function instanceof GoMethodSpec) || !(callee instanceof GoReferenceExpression)) return false;
    // A method target alone is not enough: the qualifier must also yield a type spec here before
    // the receiver counts as an extra argument.
    return GoPsiImplUtil.getMethodExpressionTypeSpec(((GoReferenceExpression)callee).getQualifier()) != null;
  }
}
