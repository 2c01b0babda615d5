/*
 * Offers to rewrite a function or method signature for which GoChangeSignatureBuilder.reusesTypes
 * reports reused types, by running a change-signature refactoring with reuseTypes(false).
 * isAvailable and invoke look up the enclosing signature owner in the same way and apply the same
 * check. The lookup stops at a GoBlock, so a caret inside a body finds no owner and the intention
 * is not offered.
 */
package com.selradex.intentions;

import com.selradex.psi.GoBlock;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSignature;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoExpandSignatureTypesIntention extends GoBaseIntentionAction {
  static final String NAME = "Expand signature types";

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
    // Returning false keeps the platform from wrapping invoke in a write action, because the
    // refactoring's run method is left to make its own changes.
    return false;
  }

  @Override
  @Nullable
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // Returning the whole file makes the platform check that the file is writable before invoke
    // runs.
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // With strict set to true the element itself is never returned; only its ancestors, up to but
    // not past a GoBlock, are searched.
    GoNamedSignatureOwner method = PsiTreeUtil.getParentOfType(element, GoNamedSignatureOwner.class, true, GoBlock.class);
    GoSignature signature = ObjectUtils.doIfNotNull(method, m -> m.getSignature());
    return signature != null && GoChangeSignatureBuilder.reusesTypes(signature) && super.isAvailable(project, editor, element);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    GoNamedSignatureOwner method = PsiTreeUtil.getParentOfType(element, GoNamedSignatureOwner.class, true, GoBlock.class);
    GoSignature signature = ObjectUtils.doIfNotNull(method, m -> m.getSignature());
    // Repeats the availability check and does nothing when it fails.
    if (signature != null && GoChangeSignatureBuilder.reusesTypes(signature)) {
      GoChangeSignatureBuilder refactoring = GoChangeSignatureBuilder.create(method).reuseTypes(false);
      // Blocks until the refactoring transaction has finished running.
      TransactionGuard.getInstance().submitTransactionAndWait(refactoring::run);
    }
  }
}
