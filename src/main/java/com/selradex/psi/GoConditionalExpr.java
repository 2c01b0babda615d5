/*
 * A binary expression whose operands are also listed by getExpressionList.
 */
package com.selradex.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface GoConditionalExpr extends GoBinaryExpr {
  @NotNull List<GoExpression> getExpressionList();
}
