/*
 * One spec of a const declaration: the names, optional type, the assign token and value
 * expressions, with generic nullable views of the names and right-hand values, plus
 * deleteDefinition, which takes one definition.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoConstSpec extends GoVarOrConstSpec<GoConstDefinition> {
  @NotNull List<GoConstDefinition> getConstDefinitionList();
  @Nullable GoType getType();
  @Nullable PsiElement getAssign();
  @NotNull List<GoExpression> getExpressionList();
  @Nullable List<GoConstDefinition> getDefinitionList();
  @Nullable List<GoExpression> getRightExpressionsList();
  void deleteDefinition(GoVarOrConstDefinition definition);
}
