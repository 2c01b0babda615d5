/*
 * An else branch: the keyword followed by either a chained if statement or a block.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoElseStatement extends GoStatement {
  @Nullable PsiElement getElse();
  @Nullable GoIfStatement getIfStatement();
  @Nullable GoBlock getBlock();
}
