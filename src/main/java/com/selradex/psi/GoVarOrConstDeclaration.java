package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A var or const declaration: one spec, or a parenthesized group of specs.
 */
public interface GoVarOrConstDeclaration<S extends GoVarOrConstSpec<?>> extends GoCompositeElement {
  @NotNull
  List<S> getSpecList();

  @Nullable
  PsiElement getLparen();

  @Nullable
  PsiElement getRparen();
}
