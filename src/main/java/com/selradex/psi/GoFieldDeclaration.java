/*
 * One line of a struct type: named field definitions or an anonymous field definition, the field
 * type, and an optional tag.
 */
package com.selradex.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoFieldDeclaration extends GoCompositeElement {
  @NotNull List<GoFieldDefinition> getFieldDefinitionList();
  @Nullable GoAnonymousFieldDefinition getAnonymousFieldDefinition();
  @Nullable GoType getType();
  @Nullable GoTag getTag();
}
