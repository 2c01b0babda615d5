/*
 * Base for checkers that each inspect one kind of PSI element and report problems through the
 * annotation holder given at construction.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public abstract class GoSpecCheckerBase<T extends PsiElement> {
  @NotNull
  protected final GoAnnotationHolder myHolder;

  public GoSpecCheckerBase(@NotNull GoAnnotationHolder holder) {
    myHolder = holder;
  }

  public abstract void check(@NotNull T element);

  /**
   * Varargs helper that returns its arguments as an array, for passing quick fixes.
   */
  protected static LocalQuickFix[] fixes(@NotNull LocalQuickFix... fixes) {
    return fixes;
  }
}
