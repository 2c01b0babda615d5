/*
 * Reports errors in the signature of any signature owner. The inputs and the results are each
 * checked separately for a mix of named and unnamed parameters. A '...' is accepted only on a
 * single-name final input declaration and never among the results. All four checks run
 * independently, so one signature can carry several errors, and the messages name the owner's kind
 * as given by UsageViewUtil.
 */
package com.selradex.highlighting.errors;

import com.selradex.GoTypes;
import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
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

public class GoFunctionTypeSpecChecker extends GoSpecCheckerBase<GoSignatureOwner> {
  /**
   * Shared by both variadic checks; it targets the triple-dot token on the annotated element.
   */
  private static final GoDeleteQuickFix DELETE_QUICK_FIX = new GoDeleteQuickFix("Delete ...", GoTypes.TRIPLE_DOT);
  
  public GoFunctionTypeSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void check(@NotNull GoSignatureOwner signatureOwner) {
    GoSignature signature = signatureOwner.getSignature();
    if (signature == null) {
      return;
    }

    GoParameters parameters = signature.getParameters();
    // A signature with no result, or a result without a parameter list, yields null, which both
    // result checks accept.
    GoParameters resultParameters = Optional.ofNullable(signature.getResult()).map(GoResult::getParameters).orElse(null);
    String signatureOwnerType = UsageViewUtil.getType(signatureOwner);
    checkNamedAndUnnamedParameters(parameters, signatureOwnerType, "parameters");
    checkNamedAndUnnamedParameters(resultParameters, signatureOwnerType, "return parameters");
    checkVariadicInParameters(parameters);
    checkVariadicInResultParameters(resultParameters);
  }

  private void checkNamedAndUnnamedParameters(@Nullable GoParameters parameters,
                                              @NotNull String signatureOwnerType, 
                                              @NotNull String parametersType) {
    // An absent or empty list has nothing to mix.
    if (parameters != null && !parameters.getParameterDeclarationList().isEmpty()) {
      boolean hasNamed = false;
      boolean hasUnnamed = false;
      for (GoParameterDeclaration parameterDeclaration : parameters.getParameterDeclarationList()) {
        // Lets the highlighting pass be cancelled while long parameter lists are scanned.
        ProgressManager.checkCanceled();
        // A declaration with no names is a bare type, while 'a, b int' counts as named. In '(a
        // int, string)', the second declaration sets hasUnnamed, so the check reports there.
        if (parameterDeclaration.getParamDefinitionList().isEmpty()) {
          hasUnnamed = true;
        }
        else {
          hasNamed = true;
        }
        if (hasNamed && hasUnnamed) {
          GoInspectionMessage message = GoInspectionMessage.message("%s has both named and unnamed %s '%s'",
                                                                    StringUtil.capitalize(signatureOwnerType), parametersType, 
                                                                    parameters.getText());
          myHolder.createErrorAnnotation(parameters, message);
          // One error per list is enough, so the loop stops at the first mix it finds.
          return;
        }
      }
    }
  }

  private void checkVariadicInParameters(@NotNull GoParameters parameters) {
    List<GoParameterDeclaration> list = parameters.getParameterDeclarationList();
    int size = list.size();
    for (int i = 0; i < size; i++) {
      GoParameterDeclaration declaration = list.get(i);
      PsiElement dot = declaration.getTripleDot();
      // '...' is an error when the declaration names more than one parameter, as in 'a, b ...int',
      // or is not the last one. In '(a ...int, b string)', the dot at index 0 of 2 is flagged.
      if (dot != null && (declaration.getParamDefinitionList().size() > 1 || i != size - 1)) {
        myHolder.createErrorAnnotation(dot, GoInspectionMessage.message("Can only use '...' as final argument in list"), DELETE_QUICK_FIX);
      }
    }
  }

  private void checkVariadicInResultParameters(@Nullable GoParameters parameters) {
    if (parameters == null) return;
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      PsiElement dot = declaration.getTripleDot();
      // Any '...' among the results is an error, wherever it appears.
      if (dot != null) {
        myHolder.createErrorAnnotation(dot, GoInspectionMessage.message("Cannot use '...' in output argument list"), DELETE_QUICK_FIX);
      }
    }
  }
}
