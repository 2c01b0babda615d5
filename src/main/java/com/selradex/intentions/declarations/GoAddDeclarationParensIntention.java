/*
 * Offers an intention that rewrites a declaration holding exactly one spec and no parentheses into
 * its parenthesized form. `isAvailable` and `invoke` each look the declaration up again through
 * `GoRefactorDeclarationsUtil.findDeclaration` and apply the same guard. The new declaration is
 * built from the single spec and replaces the original element while the editor's vertical scroll
 * position is kept. The caret then moves to the start of the replacement.
 */
package com.selradex.intentions.declarations;

import com.selradex.intentions.GoBaseIntentionAction;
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

public class GoAddDeclarationParensIntention extends GoBaseIntentionAction {
  /**
   * Used both as the text shown for the action and as its family name.
   */
  final static String NAME = "Add parens to declaration";

  public GoAddDeclarationParensIntention() {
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
    GoRefactorDeclarationsUtil.DeclarationInfo declarationInfo = GoRefactorDeclarationsUtil.findDeclaration(element);
    return isSingleDeclarationWithNoParens(declarationInfo);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoRefactorDeclarationsUtil.DeclarationInfo declarationInfo = GoRefactorDeclarationsUtil.findDeclaration(element);
    // `invoke` repeats the availability guard because it resolves the declaration afresh from the
    // element and must not touch anything the guard rejects.
    if (!isSingleDeclarationWithNoParens(declarationInfo)) return;
    // Index 0 is the only spec, which the guard guarantees; the original element is passed
    // alongside it to the comments holder.
    GoCommentsHolder<PsiElement> newSpec = GoCommentsHolder.create(declarationInfo.specs.get(0), declarationInfo.originalElement);
    GoCommentsHolder<PsiElement> newDeclaration =
      GoRefactorDeclarationsUtil.createDeclaration(project, Collections.singletonList(newSpec), declarationInfo, true);
    GoRefactoringUtil.withVerticalScrollingSaved(editor, () -> {
      List<PsiElement> newElements = GoCommentsHolder.create(declarationInfo.originalElement).replace(newDeclaration);
      // `replace` may yield no elements, in which case the caret stays where it was.
      if (!newElements.isEmpty()) {
        editor.getCaretModel().moveToOffset(newElements.get(0).getTextOffset());
      }
    });
  }

  @Contract("null -> false")
  private static boolean isSingleDeclarationWithNoParens(@Nullable GoRefactorDeclarationsUtil.DeclarationInfo declarationInfo) {
    // Rejects null, already-parenthesized and multi-spec declarations; for example, `var x = 1`
    // has one spec and no parens, so it passes.
    return declarationInfo != null && !declarationInfo.wrappedInParens && declarationInfo.specs.size() == 1;
  }
}
