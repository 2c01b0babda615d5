/*
 * A type declaration: the type keyword, optional parentheses for a group, and its type specs.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoTypeDeclaration extends GoTopLevelDeclaration {
  @Nullable PsiElement getType_();
  @Nullable PsiElement getLparen();
  @Nullable PsiElement getRparen();
  @NotNull List<GoTypeSpec> getTypeSpecList();
  /**
   * Removes the given spec from this declaration.
   */
  void deleteTypeSpec(@NotNull GoTypeSpec typeSpec);
}
