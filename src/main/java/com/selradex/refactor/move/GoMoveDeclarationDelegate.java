/*
 * Decides which Go elements count as movable top-level declarations and opens the Move dialog for
 * them. tryToMove turns an editor selection into every movable direct child of the file it
 * touches, or otherwise uses the single element given. canMove then requires every element to be
 * movable and all to come from one file, and doMove passes them to GoMoveDeclarationDialog.
 */
package com.selradex.refactor.move;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.move.MoveCallback;
import com.intellij.refactoring.move.MoveHandlerDelegate;
import one.util.streamex.StreamEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Move for the top-level declarations of a Go file: the one at the caret, or those a selection
 * covers, go to the Move dialog, which offers every declaration of their file.
 */
public class GoMoveDeclarationDelegate extends MoveHandlerDelegate {
  /** A top-level declaration, or a type spec, var or const spec or definition of one. */
  static boolean canBeMoved(@NotNull PsiElement element) {
    // A top-level declaration qualifies only as a direct child of the file.
    if (element instanceof GoTopLevelDeclaration) return element.getParent() instanceof GoFile;
    // Specs and definitions qualify when GoPsiUtil reports them as top-level, which lets a single
    // spec or definition leave a grouped declaration.
    return (element instanceof GoTypeSpec || element instanceof GoVarOrConstSpec || element instanceof GoVarOrConstDefinition)
           && GoPsiUtil.isTopLevelDeclaration(element);
  }

  @Override
  public boolean canMove(PsiElement @NotNull [] elements, @Nullable PsiElement targetContainer, @Nullable PsiReference reference) {
    // An empty array is refused, and elements from two different files give two distinct files and
    // are refused as well.
    return elements.length > 0 && StreamEx.of(elements).allMatch(GoMoveDeclarationDelegate::canBeMoved)
           && StreamEx.of(elements).map(PsiElement::getContainingFile).distinct().count() == 1;
  }

  @Override
  public void doMove(@NotNull Project project, PsiElement @NotNull [] elements, @Nullable PsiElement targetContainer, @Nullable MoveCallback callback) {
    // The target container and callback are not used; the destination comes from the dialog.
    new GoMoveDeclarationDialog(Arrays.asList(elements), project).show();
  }

  @Override
  public boolean tryToMove(@NotNull PsiElement element, @NotNull Project project, @Nullable DataContext dataContext,
                           @Nullable PsiReference reference, @Nullable Editor editor) {
    SelectionModel selection = editor != null ? editor.getSelectionModel() : null;
    // The selection is used only when the element lies in a Go file; otherwise the element alone
    // is tried.
    PsiElement[] elements = selection != null && selection.hasSelection() && element.getContainingFile() instanceof GoFile
                            ? declarationsIn((GoFile)element.getContainingFile(), TextRange.create(selection.getSelectionStart(), selection.getSelectionEnd()))
                            : new PsiElement[]{element};
    // Returning false leaves the move to other handlers.
    if (!canMove(elements, null, reference)) return false;
    doMove(project, elements, null, null);
    return true;
  }

  private static PsiElement @NotNull [] declarationsIn(@NotNull GoFile file, @NotNull TextRange range) {
    List<PsiElement> declarations = new ArrayList<>();
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only direct children of the file are scanned; TextRange.intersects counts touching ends,
      // so a selection ending exactly where a declaration starts also picks that declaration.
      if (canBeMoved(child) && range.intersects(child.getTextRange())) declarations.add(child);
    }
    return declarations.toArray(PsiElement.EMPTY_ARRAY);
  }
}
