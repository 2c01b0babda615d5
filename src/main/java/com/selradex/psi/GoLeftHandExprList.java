/*
 * A list of left-hand expressions, never null.
 */
package com.selradex.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface GoLeftHandExprList extends GoCompositeElement {
  @NotNull List<GoExpression> getExpressionList();
}
