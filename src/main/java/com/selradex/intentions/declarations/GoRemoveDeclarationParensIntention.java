/*
 * Turns a parenthesized var or const declaration holding exactly one spec into the same
 * declaration without parens. isAvailable and invoke both locate the declaration at the caret
 * through GoRefactorDeclarationsUtil.findDeclaration and test it with isSingleDeclarationInParens.
 * invoke then rebuilds the declaration from its single spec and that spec's comments and swaps it
 * in.
 */
package com.selradex.intentions.declarations;

import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.DeclarationInfo;
import com.selradex.refactor.util.GoCommentsHolder;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRemoveDeclarationParensIntention extends GoBaseIntentionAction {
  static final String NAME = "Remove parens from declaration";

  public GoRemoveDeclarationParensIntention() {
    setText(NAME);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;

    DeclarationInfo declarationInfo = GoRefactorDeclarationsUtil.findDeclaration(element);
    return isSingleDeclarationInParens(declarationInfo);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    DeclarationInfo declarationInfo = GoRefactorDeclarationsUtil.findDeclaration(element);
    if (!isSingleDeclarationInParens(declarationInfo)) return;

    // The spec is captured with its surrounding comments so they carry over when the parenthesized
    // form is replaced.
    GoCommentsHolder<PsiElement> oldSpec = GoCommentsHolder.create(declarationInfo.specs.get(0));
    GoCommentsHolder<PsiElement> newDeclaration = GoRefactorDeclarationsUtil.createDeclaration(project,
                                                                                               Collections.singletonList(oldSpec),
                                                                                               declarationInfo);
    // The replacement runs with the vertical scroll position saved, and the caret moves to the
    // text offset of the first new element, if any.
    GoRefactoringUtil.withVerticalScrollingSaved(editor, () -> {
      List<PsiElement> newElements = GoCommentsHolder.elementOnly(declarationInfo.originalElement).replace(newDeclaration);
      if (!newElements.isEmpty()) {
        editor.getCaretModel().moveToOffset(newElements.get(0).getTextOffset());
      }
    });
  }

  @Contract("null -> false")
  private static boolean isSingleDeclarationInParens(@Nullable DeclarationInfo declarationInfo) {
    // Exactly one spec is required: var ( a int ) qualifies, while var ( a int; b int ) or a
    // declaration without parens does not.
    return declarationInfo != null && declarationInfo.wrappedInParens && declarationInfo.specs.size() == 1;
  }
}
