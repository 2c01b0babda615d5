/*
 * One group of parameters sharing a type, such as a, b int, with an optional ... token marking it
 * variadic.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoParameterDeclaration extends GoCompositeElement {
  @NotNull List<GoParamDefinition> getParamDefinitionList();
  @Nullable PsiElement getTripleDot();
  @Nullable GoType getType();
  boolean isVariadic();
}
