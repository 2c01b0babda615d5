/*
 * Quick fix that removes one or more parameters from a named function or method by running the
 * change-signature refactoring instead of editing text. addIndices walks from the chosen element
 * to its parameter declaration and owning signature and records the positions to drop. refactor
 * then rebuilds the parameter list without those positions and runs the builder, and invoke chains
 * the two steps.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoParameterInfo;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import gnu.trove.TIntHashSet;

import java.util.Collections;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDeleteUnusedParameterQuickFix extends LocalQuickFixOnPsiElement {
  public static final String NAME = "Delete unused parameter";

  public GoDeleteUnusedParameterQuickFix(@NotNull PsiElement parameter) {
    super(parameter);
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
    return getText();
  }

  @Override
  public boolean startInWriteAction() {
    // No write action is opened here; refactor hands the edit to the change-signature builder
    // through TransactionGuard.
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
                             @NotNull PsiElement endElement) {
    // Passing false lets the element itself count when it already is a parameter declaration; the
    // fix is offered only when an enclosing named signature owner has a signature.
    GoParameterDeclaration parameter = PsiTreeUtil.getParentOfType(element, GoParameterDeclaration.class, false);
    GoNamedSignatureOwner method = PsiTreeUtil.getParentOfType(parameter, GoNamedSignatureOwner.class);
    return ObjectUtils.doIfNotNull(method, GoSignatureOwner::getSignature) != null;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement element, @NotNull PsiElement endElement) {
    TIntHashSet toDelete = new TIntHashSet();
    GoNamedSignatureOwner method = addIndices(toDelete, element);
    refactor(toDelete, method);
  }

  @Nullable
  static GoNamedSignatureOwner addIndices(@NotNull TIntHashSet toDelete, @Nullable PsiElement element) {
    GoParameterDeclaration parameter = PsiTreeUtil.getParentOfType(element, GoParameterDeclaration.class, false);
    GoNamedSignatureOwner method = PsiTreeUtil.getParentOfType(parameter, GoNamedSignatureOwner.class);
    GoSignature signature = ObjectUtils.doIfNotNull(method, GoSignatureOwner::getSignature);
    // A non-null signature means method, and therefore parameter, were found, so parameter is not
    // null below.
    if (signature == null) {
      return null;
    }
    GoParamDefinition paramDef = ObjectUtils.tryCast(element, GoParamDefinition.class);
    // Pointing at one name in a grouped declaration such as (a, b int) drops only that name;
    // pointing elsewhere in the declaration drops every name it declares.
    List<GoParamDefinition> paramDefList = paramDef != null
                                           ? Collections.singletonList(paramDef)
                                           : parameter.getParamDefinitionList();
    GoParameters parameters = signature.getParameters();
    if (paramDefList.isEmpty()) {
      // parameter has no name
      toDelete.add(parameters.getParameterDeclarationList().indexOf(parameter));
    }
    else {
      // Each named definition is mapped to its own index, so a and b in (a, b int) get separate
      // entries.
      StreamEx.of(paramDefList)
        .mapToInt(parameters::getIndexOfDefinition)
        .forEach(toDelete::add);
    }
    return method;
  }

  static void refactor(@NotNull TIntHashSet toDelete, @Nullable GoNamedSignatureOwner method) {
    GoSignature signature = ObjectUtils.doIfNotNull(method, GoSignatureOwner::getSignature);
    // An empty set means nothing was collected, so no refactoring is started.
    if (signature == null || toDelete.isEmpty()) {
      return;
    }
    List<GoParameterInfo> parameters = StreamEx.of(GoChangeSignatureBuilder.getParameters(signature))
      .filter(p -> !toDelete.contains(p.getOldIndex()))
      .toList();
    GoChangeSignatureBuilder refactoring = GoChangeSignatureBuilder.create(method).withParameters(parameters);
    TransactionGuard.getInstance().submitTransactionAndWait(refactoring::run);
  }
}
