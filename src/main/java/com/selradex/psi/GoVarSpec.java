/*
 * The var form of GoVarOrConstSpec, with GoVarDefinition as its definition type. Short
 * declarations, range clauses and receive statements extend it.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoVarSpec extends GoVarOrConstSpec<GoVarDefinition> {
  @NotNull List<GoVarDefinition> getVarDefinitionList();
  @Nullable GoType getType();
  @Nullable PsiElement getAssign();
  @NotNull List<GoExpression> getExpressionList();
  @Nullable List<GoVarDefinition> getDefinitionList();
  @Nullable List<GoExpression> getRightExpressionsList();
  /**
   * Removes one definition from this spec.
   */
  void deleteDefinition(GoVarOrConstDefinition definition);
}
