/*
 * Merges the caret's declaration into the nearest preceding declaration of the same concrete class
 * by passing the pair to `GoRefactorDeclarationsUtil.mergeDeclarations`. The backward walk skips
 * only whitespace, comments and semicolons, so, unlike the merge-all intention, blank lines do not
 * block it. Any other element between the two ends the search with no result. Local declarations
 * are handled through their wrapping statements, and `invoke` runs outside a write action with the
 * whole file made writable.
 */
package com.selradex.intentions.declarations;

import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMergeDeclarationUpIntention extends GoBaseIntentionAction {
  final static String NAME = "Merge declaration up";

  public GoMergeDeclarationUpIntention() {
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
    // With false, the platform does not start `invoke` inside a write action.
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
    // The intention is offered only when a preceding same-kind declaration exists.
    return !findDeclarations(element).isEmpty();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    List<PsiElement> declarations = findDeclarations(element);
    if (declarations.isEmpty()) return;
    GoRefactorDeclarationsUtil.mergeDeclarations(project, editor, declarations);
  }

  @NotNull
  private static List<PsiElement> findDeclarations(@NotNull PsiElement context) {
    PsiElement rawDeclaration =
      PsiTreeUtil.getParentOfType(context, GoTypeDeclaration.class, GoVarOrConstDeclaration.class, GoStatement.class, GoFunctionLit.class);
    if (!(rawDeclaration instanceof GoTypeDeclaration) && !(rawDeclaration instanceof GoVarOrConstDeclaration)) {
      return Collections.emptyList();
    }
    Class<? extends PsiElement> declarationClass = rawDeclaration.getClass();
    PsiElement parent = rawDeclaration.getParent();
    // A statement parent marks a local declaration, whose siblings are statements rather than
    // declarations.
    boolean isTopLevel = !(parent instanceof GoStatement);
    PsiElement declaration = isTopLevel ? rawDeclaration : parent;
    for (PsiElement prev = declaration.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
      // Statements are unwrapped to their declaration for the class check, while the statement
      // itself is kept for merging.
      PsiElement prevDeclaration = isTopLevel ? prev : GoRefactorDeclarationsUtil.findDeclarationIfStatement(prev);
      if (declarationClass.isInstance(prevDeclaration)) {
        // Returned in source order: the earlier declaration first, then the caret's one.
        return Arrays.asList(prev, declaration);
      }
      // Any other element, such as a function or a declaration of a different class, means there
      // is nothing adjacent to merge into.
      if (!GoRefactorDeclarationsUtil.isWhiteSpaceOrCommentOrSemicolon(prev)) {
        return Collections.emptyList();
      }
    }
    return Collections.emptyList();
  }
}
