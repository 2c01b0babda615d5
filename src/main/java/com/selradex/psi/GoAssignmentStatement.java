/*
 * Statement pairing a nullable left-hand list and operator with a right-hand expression list that
 * is never null.
 */
package com.selradex.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoAssignmentStatement extends GoStatement {
  @Nullable GoLeftHandExprList getLeftHandExprList();
  @Nullable GoAssignOp getAssignOp();
  @NotNull List<GoExpression> getExpressionList();
}
