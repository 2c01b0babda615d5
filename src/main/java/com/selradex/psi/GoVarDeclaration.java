/*
 * A var declaration: the var keyword and one spec, or a group of specs in parentheses. As a
 * GoVarOrConstDeclaration it also gives its specs through getSpecList.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoVarDeclaration extends GoVarOrConstDeclaration<GoVarSpec>, GoTopLevelDeclaration {
  @Nullable PsiElement getVar();
  @Nullable PsiElement getLparen();
  @Nullable PsiElement getRparen();
  @NotNull List<GoVarSpec> getVarSpecList();
  @Nullable List<GoVarSpec> getSpecList();
  /**
   * Builds a spec from a name, an optional type and an optional value, placed with respect to
   * anchor when one is given, and returns it or null.
   */
  @Nullable GoVarSpec addSpec(@NotNull String name, @Nullable String type, @Nullable String value, @Nullable GoVarSpec anchor);
}
