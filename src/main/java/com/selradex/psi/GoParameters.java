/*
 * A parameter list: its parentheses, the grouped declarations, and a flat per-name definition list
 * that the two index helpers read.
 */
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

  /** The named parameter at the index of the parameter list, each name of "a, b int" counted. */
  @Nullable
  default GoParamDefinition getDefinitionByIndex(int index) {
    List<GoParamDefinition> definitions = getDefinitionList();
    // Bounds-checked: a negative or too large index, or a null list, gives null; with "a, b int, c
    // string", index 2 gives c.
    return definitions != null && index >= 0 && index < definitions.size() ? definitions.get(index) : null;
  }

  default int getIndexOfDefinition(@NotNull GoParamDefinition definition) {
    List<GoParamDefinition> definitions = getDefinitionList();
    // -1 when the list is null or does not contain the definition, matching indexOf.
    return definitions != null ? definitions.indexOf(definition) : -1;
  }
}
