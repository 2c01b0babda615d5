/*
 * One import declaration, single or a parenthesized group: the import keyword, optional
 * parentheses, and its specs in a list that is never null.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoImportDeclaration extends GoCompositeElement {
  @Nullable PsiElement getImport();
  @Nullable PsiElement getLparen();
  @Nullable PsiElement getRparen();
  @NotNull List<GoImportSpec> getImportSpecList();
}
