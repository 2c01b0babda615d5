/*
 * Quick fix that rewrites a named function or method signature so its parameters keep their types
 * but lose their names. It holds the signature owner and offers itself only when that owner has at
 * least one parameter definition. On invoke it builds a change-signature refactoring from the
 * current parameter list with every name blanked.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoParameterInfo;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoDeleteParameterNamesQuickFix extends LocalQuickFixOnPsiElement {
  public static final String NAME = "Delete parameter names";

  public GoDeleteParameterNamesQuickFix(@NotNull GoNamedSignatureOwner method) {
    super(method);
  }

  @NotNull
  @Override
  public String getText() {
    return NAME;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    // Family name and shown text are the same string, so these fixes share one label.
    return getText();
  }

  @Override
  public boolean startInWriteAction() {
    // Running outside a write action lets invoke hand the refactoring to TransactionGuard itself,
    // and only the current file is made writable first.
    return false;
  }

  @NotNull
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project,
                             @NotNull PsiFile file,
                             @NotNull PsiElement element,
                             @NotNull PsiElement context) {
    GoNamedSignatureOwner method = ObjectUtils.tryCast(element, GoNamedSignatureOwner.class);
    GoSignature signature = ObjectUtils.doIfNotNull(method, GoSignatureOwner::getSignature);
    // The cast and the signature lookup can each yield null, which makes the fix unavailable, and
    // so does an empty definition list.
    return signature != null && !signature.getParameters().getDefinitionList().isEmpty();
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @NotNull PsiElement element,
                     @NotNull PsiElement context) {
    GoNamedSignatureOwner method = ObjectUtils.tryCast(element, GoNamedSignatureOwner.class);
    GoSignature signature = ObjectUtils.doIfNotNull(method, GoSignatureOwner::getSignature);
    if (signature == null) return;
    List<GoParameterInfo> parameters = GoChangeSignatureBuilder.getParameters(signature);
    // Only the names in the collected infos change, so the builder receives the types and order as
    // they were read.
    parameters.forEach(parameter -> parameter.setName(""));
    GoChangeSignatureBuilder refactoring = GoChangeSignatureBuilder.create(method)
      .withParameters(parameters)
      .reuseTypes(false);
    // The call blocks until the submitted transaction has run the refactoring.
    TransactionGuard.getInstance().submitTransactionAndWait(refactoring::run);
  }
}
