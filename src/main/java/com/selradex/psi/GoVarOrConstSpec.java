package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * One spec of a var or const declaration, or one of the other places that define variables
 * (short variable declarations, range clauses, receive statements).
 */
public interface GoVarOrConstSpec<D extends GoVarOrConstDefinition> extends GoCompositeElement {
  @NotNull
  List<D> getDefinitionList();

  @NotNull
  List<GoExpression> getExpressionList();

  /**
   * The expressions whose values the definitions take.
   */
  @NotNull
  List<GoExpression> getRightExpressionsList();

  @Nullable
  GoType getType();

  @Nullable
  PsiElement getAssign();

  void deleteDefinition(@NotNull GoVarOrConstDefinition definition);
}
