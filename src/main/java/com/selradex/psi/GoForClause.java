/*
 * The three-part header of a for loop: init statement, condition expression and post statement,
 * also listed together.
 */
package com.selradex.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoForClause extends GoCompositeElement {
  @NotNull List<GoStatement> getStatementList();
  @Nullable GoExpression getExpression();
  @Nullable GoStatement getInitStatement();
  @Nullable GoStatement getPostStatement();
}
