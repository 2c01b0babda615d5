/*
 * Reports spec errors on the signature of a function, method, function literal or function type.
 * check reads the input parameter list and, through the optional result, the result parameter
 * list. It runs the mixed named/unnamed check on each list, then the variadic rules. An ellipsis
 * is allowed only on the last input declaration, and only when that declaration has at most one
 * name, and it is never allowed in results. Errors attach either to the whole parameter list or to
 * the ellipsis token, and the ellipsis errors carry a quick fix that deletes the token.
 */
package com.selradex.highlighting.errors;

import com.selradex.GoTypes;
import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.quickfix.GoDeleteQuickFix;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageViewUtil;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Performs all spec-related checks for 'function types'
 * (function declarations, function literals, method declarations and function type in the type spec).
 */
public class GoFunctionTypeSpecChecker extends GoSpecCheckerBase<GoSignatureOwner> {

  public GoFunctionTypeSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoSignatureOwner signatureOwner) {
    //  "Within the list of parameters or results, the names (IdentifierList) must either all be present or all be absent.
    //   If present, each name stands for one item (parameter or result) of the specified type and all non-blank names
    //   in the signature must be unique. If absent, each type stands for one item of that type."
    GoSignature signature = signatureOwner.getSignature();
    if (signature == null) return;

    GoParameters parameters = signature.getParameters();
    // A missing result, or a result without a parameter list, becomes null here, and both result
    // checks accept null by returning early.
    GoParameters resultParameters = Optional.ofNullable(signature.getResult()).map(GoResult::getParameters).orElse(null);

    // The owner's readable kind, such as function or method, is capitalized later to begin the
    // error message.
    String signatureOwnerType = UsageViewUtil.getType(signatureOwner);
    checkNamedAndUnnamedParameters(parameters, signatureOwnerType, "parameters");
    checkNamedAndUnnamedParameters(resultParameters, signatureOwnerType, "return parameters");
    // Input parameters are passed without a null check, so this relies on every signature having a
    // parameter list.
    checkVariadicInParameters(parameters);
    checkVariadicInResultParameters(resultParameters);
  }

  private void checkNamedAndUnnamedParameters(@Nullable GoParameters parameters,
                                              @NotNull String signatureOwnerType,
                                              @NotNull String parametersType) {
    // An empty list such as `()` has no names to compare and is skipped.
    if (parameters == null || parameters.getParameterDeclarationList().isEmpty()) return;

    boolean isNamed = false;
    boolean isUnnamed = false;
    // The two flags build up across declarations, so the error fires at the first declaration that
    // contradicts an earlier one: for `(a int, string)` the first sets isNamed, the second sets
    // isUnnamed, and the list is flagged.
    for (GoParameterDeclaration parameterDeclaration : parameters.getParameterDeclarationList()) {
      // Lets a cancelled highlighting pass abort the loop by throwing.
      ProgressManager.checkCanceled();
      if (parameterDeclaration.getParamDefinitionList().isEmpty()) {
        isUnnamed = true;
      }
      else {
        isNamed = true;
      }

      if (isNamed && isUnnamed) {
        GoInspectionMessage message =
          GoInspectionMessageWithI18n.message("go.error.annotator.function.has.both.named.and.unnamed.parameters",
                  StringUtil.capitalize(signatureOwnerType), parametersType, parameters.getText());
        myHolder.newErrorAnnotation(parameters, message).create();
        // One error per list is reported, so the loop stops after the first mismatch.
        return;
      }
    }
  }

  // "go.error.annotator.can.only.use.triple.dot.as.final.argument"
  private void checkVariadicInParameters(@NotNull GoParameters parameters) {
    List<GoParameterDeclaration> list = parameters.getParameterDeclarationList();
    int size = list.size();
    for (int i = 0; i < size; i++) {
      GoParameterDeclaration declaration = list.get(i);
      PsiElement dot = declaration.getTripleDot();

      // An ellipsis is wrong if it covers several names or sits on any declaration but the last:
      // in `(a, b ...int)` the name count is 2, and in `(a ...int, b int)` index 0 is not size -
      // 1.
      if (dot != null && (declaration.getParamDefinitionList().size() > 1 || i != size - 1)) {
        GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.can.only.use.triple.dot.as.final.argument");
        // The attached fix is built to delete the TRIPLE_DOT token that the error points at.
        withQuickFix(myHolder.newErrorAnnotation(dot, message),
                     new GoDeleteQuickFix(GoBundle.message("go.fix.delete.name", "..."), GoTypes.TRIPLE_DOT), dot, message).create();
      }
    }
  }

  // "go.error.annotator.cannot.use.triple.dot.for.output.arguments"
  private void checkVariadicInResultParameters(@Nullable GoParameters parameters) {
    if (parameters == null) return;

    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      PsiElement dot = declaration.getTripleDot();

      // Any ellipsis in results is an error, whatever its position or name count.
      if (dot != null) {
        GoInspectionMessage message = GoInspectionMessageWithI18n.message("go.error.annotator.cannot.use.triple.dot.for.output.arguments");
        withQuickFix(myHolder.newErrorAnnotation(dot, message),
                     new GoDeleteQuickFix(GoBundle.message("go.fix.delete.name", "..."), GoTypes.TRIPLE_DOT), dot, message).create();
      }
    }
  }
}
