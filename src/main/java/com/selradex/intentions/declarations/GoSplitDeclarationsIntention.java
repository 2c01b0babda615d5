/*
 * Splits a grouped type, var or const declaration into two groups at the spec that contains the
 * caret. findDeclarationAndSpecIndex finds the enclosing spec and its position among the
 * declaration's specs, and both isAvailable and invoke require that position to be above zero.
 * invoke may stop after an iota-related check, otherwise it splits and replaces the original
 * declaration inside a write action.
 */
package com.selradex.intentions.declarations;

import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.DeclarationInfo;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.refactor.util.GoCommentsHolder;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.findDeclaration;
import static com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.replace;
import static com.selradex.intentions.declarations.GoRefactorDeclarationsUtil.split;
import static com.intellij.psi.util.PsiTreeUtil.getParentOfType;

public class GoSplitDeclarationsIntention extends GoBaseIntentionAction {
  static final String NAME = "Split declarations into two groups";

  public GoSplitDeclarationsIntention() {
    setText(NAME);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public boolean startInWriteAction() {
    // False so the iota check in invoke runs before any write action is started.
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
    Pair<DeclarationInfo, Integer> pair = findDeclarationAndSpecIndex(element);

    // An index of 0 means the caret is in the first spec, leaving nothing to split off; -1 means
    // the spec is not in the declaration's list.
    return pair != null && pair.second > 0;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Pair<DeclarationInfo, Integer> pair = findDeclarationAndSpecIndex(element);

    if (pair == null || pair.second <= 0) return;
    DeclarationInfo declarationInfo = pair.first;
    int specIndex = pair.second;

    if (GoRefactorDeclarationsUtil.cancelSplitDueToIotaInitializers(declarationInfo, specIndex, project)) return;

    WriteAction.run(() -> {
      // The predicate holds only for the spec right before the caret's spec: with specs A, B, C
      // and the caret in C, specIndex is 2 and only i == 1 matches.
      List<GoCommentsHolder<PsiElement>> newDeclarations = split(declarationInfo, i -> i == specIndex - 1);
      replace(editor, declarationInfo.originalElement, newDeclarations, 1);
    });
  }

  @Nullable
  private static Pair<DeclarationInfo, Integer> findDeclarationAndSpecIndex(@NotNull PsiElement context) {
    // A statement or function literal met first ends the search and yields null, so a caret inside
    // a function literal's body never reaches a declaration outside it.
    PsiElement spec = getParentOfType(context, GoTypeSpec.class, GoVarOrConstSpec.class, GoStatement.class, GoFunctionLit.class);

    if (!(spec instanceof GoTypeSpec || spec instanceof GoVarOrConstSpec)) {
      return null;
    }

    DeclarationInfo declarationInfo = findDeclaration(spec);
    return declarationInfo != null ? Pair.pair(declarationInfo, declarationInfo.specs.indexOf(spec)) : null;
  }
}
