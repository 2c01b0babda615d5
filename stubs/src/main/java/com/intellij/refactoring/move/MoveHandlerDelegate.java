// Host stand-in (stubs/): a language's part of the Move refactoring (registered in plugin.xml as
// refactoring.moveHandler): the elements it can move, and the move itself.
package com.intellij.refactoring.move;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MoveHandlerDelegate {
  public boolean canMove(PsiElement @NotNull [] elements, @Nullable PsiElement targetContainer, @Nullable PsiReference reference) { return false; }

  public void doMove(@NotNull Project project, PsiElement @NotNull [] elements, @Nullable PsiElement targetContainer, @Nullable MoveCallback callback) {}

  /** Moves what the element at the caret (or one of its parents, asked in turn) stands for; false if it is not the delegate's. */
  public boolean tryToMove(@NotNull PsiElement element, @NotNull Project project, @Nullable DataContext dataContext, @Nullable PsiReference reference,
                           @Nullable Editor editor) {
    return false;
  }
}
