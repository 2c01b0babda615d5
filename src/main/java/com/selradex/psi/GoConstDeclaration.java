/*
 * A const declaration, single or parenthesized: the const keyword, optional parentheses and its
 * specs, given both as a non-null list and through the generic, nullable getSpecList.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoConstDeclaration extends GoVarOrConstDeclaration<GoConstSpec>, GoTopLevelDeclaration {
  @Nullable PsiElement getConst();
  @Nullable PsiElement getLparen();
  @Nullable PsiElement getRparen();
  @NotNull List<GoConstSpec> getConstSpecList();
  @Nullable List<GoConstSpec> getSpecList();
}
