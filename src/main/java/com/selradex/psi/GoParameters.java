package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoParameters extends GoCompositeElement {
  @Nullable PsiElement getLparen();
  @Nullable PsiElement getRparen();
  @NotNull List<GoParameterDeclaration> getParameterDeclarationList();
  @Nullable List<GoParamDefinition> getDefinitionList();
  boolean isVariadic();
}
