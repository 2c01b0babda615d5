/*
 * Offers a signature rewrite when adjacent parameters or results qualify under
 * GoChangeSignatureUsageProcessor.canReuseType. Each definition is first mapped to its name, its
 * type text and its variadic flag. invoke repeats the same test and hands the work to
 * GoChangeSignatureBuilder with reuseTypes enabled. The builder runs through TransactionGuard
 * rather than inside a write action.
 */
package com.selradex.intentions;

import com.selradex.GoTypes;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoType;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoChangeSignatureUsageProcessor;
import com.selradex.refactor.changeSignature.GoChangeSignatureUsageProcessor.NameTypeVariadic;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoReuseSignatureTypesIntention extends GoBaseIntentionAction {
  static final String NAME = "Reuse signature types";

  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public boolean startInWriteAction() {
    // No write action is opened for invoke; the change-signature run is submitted as a transaction
    // instead.
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // The whole current file is the element that must be writable before invoke runs.
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // The search stops at GoBlock, so a caret inside a function body finds no owner; only the
    // declaration header offers the intention.
    GoNamedSignatureOwner method = PsiTreeUtil.getParentOfType(element, GoNamedSignatureOwner.class, true, GoBlock.class);
    GoSignature signature = ObjectUtils.doIfNotNull(method, o -> o.getSignature());
    return signature != null && canReuseTypes(signature) && super.isAvailable(project, editor, element);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    GoNamedSignatureOwner method = PsiTreeUtil.getParentOfType(element, GoNamedSignatureOwner.class, true, GoBlock.class);
    GoSignature signature = ObjectUtils.doIfNotNull(method, o -> o.getSignature());
    // The availability test is repeated, so invoke does nothing when no pair qualifies.
    if (signature != null && canReuseTypes(signature)) {
      GoChangeSignatureBuilder refactoring = GoChangeSignatureBuilder.create(method).reuseTypes(true);
      TransactionGuard.getInstance().submitTransactionAndWait(refactoring::run);
    }
  }

  private static boolean canReuseTypes(@NotNull GoSignature signature) {
    // A missing result list maps to null, which the overload treats as not reusable.
    return canReuseTypes(signature.getParameters()) || canReuseTypes(ObjectUtils.doIfNotNull(signature.getResult(), (GoResult o) -> o.getParameters()));
  }

  private static boolean canReuseTypes(@Nullable GoParameters parameters) {
    if (parameters == null) return false;
    // Definitions that share a later type get an empty type text. For example, in a, b int the
    // definition a is followed by a comma and gets "", while b gets int.
    List<NameTypeVariadic> mappedParameters = StreamEx.of(parameters.getDefinitionList())
      .map(d -> new NameTypeVariadic(d.getName(), getTypeText(d), d.isVariadic()))
      .toList();

    // Each definition is paired with its successor, and the last one with null; the first
    // qualifying pair returns true.
    for (int i = 0; i < mappedParameters.size(); i++) {
      NameTypeVariadic curr = mappedParameters.get(i);
      NameTypeVariadic next = ContainerUtil.getOrElse(mappedParameters, i + 1, null);
      if (GoChangeSignatureUsageProcessor.canReuseType(curr, next)) {
        return true;
      }
    }

    return false;
  }

  @NotNull
  private static String getTypeText(@NotNull GoParamDefinition definition) {
    PsiElement element = skipWhitespacesCommentsAndTripleDotsForward(definition);
    // Anything other than a type following the definition, such as a comma, yields the empty
    // string.
    return element instanceof GoType ? element.getText() : "";
  }

  @Nullable
  private static PsiElement skipWhitespacesCommentsAndTripleDotsForward(@NotNull GoParamDefinition definition) {
    PsiElement element = PsiTreeUtil.skipWhitespacesAndCommentsForward(definition);
    if (PsiUtilCore.getElementType(element) == GoTypes.TRIPLE_DOT) {
      return PsiTreeUtil.skipWhitespacesAndCommentsForward(element);
    }
    return element;
  }
}
