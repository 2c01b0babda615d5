/*
 * Splits a parenthesized var or const declaration with more than two specs into separate
 * declarations, one per spec. isAvailable and invoke share the same lookup and size test. invoke
 * may stop because of iota constants; otherwise, in a write action, it passes every spec to
 * GoRefactorDeclarationsUtil.split and replaces the original with the resulting declarations.
 */
package com.selradex.intentions.declarations;

import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.DeclarationInfo;
import com.selradex.refactor.util.GoCommentsHolder;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSplitAllDeclarationsIntention extends GoBaseIntentionAction {
  static final String NAME = "Split all declarations";

  public GoSplitAllDeclarationsIntention() {
    setText(NAME);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  /**
   * Returns false so the iota check in invoke happens before any edit; the edit itself is wrapped
   * in WriteAction.run, and the whole file is named as the element to make writable.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;

    DeclarationInfo declarationInfo = GoRefactorDeclarationsUtil.findDeclaration(element);
    return isManyDeclarationsInParens(declarationInfo);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    DeclarationInfo declarationInfo = GoRefactorDeclarationsUtil.findDeclaration(element);
    if (!isManyDeclarationsInParens(declarationInfo)) return;
    // When GoRefactorDeclarationsUtil.cancelSplitDueToIotaInitializers returns true the split is
    // abandoned and nothing is edited.
    if (GoRefactorDeclarationsUtil.cancelSplitDueToIotaInitializers(declarationInfo, 1, project)) return;

    WriteAction.run(() -> {
      // The predicate accepts every spec, so each one becomes its own declaration.
      List<GoCommentsHolder<PsiElement>> newDeclarations = GoRefactorDeclarationsUtil.split(declarationInfo, __ -> true);
      GoRefactorDeclarationsUtil.replace(editor, declarationInfo.originalElement, newDeclarations, 0);
    });
  }

  @Contract("null -> false")
  private static boolean isManyDeclarationsInParens(@Nullable DeclarationInfo declarationInfo) {
    // Needs three or more specs: var ( a int; b int; c int ) qualifies, a block with two does not.
    return declarationInfo != null && declarationInfo.wrappedInParens && declarationInfo.specs.size() > 2;
  }
}
