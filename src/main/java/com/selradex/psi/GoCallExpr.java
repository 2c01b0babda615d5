/*
 * A function call: the called expression and its argument list, either of which may be absent.
 */
package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoCallExpr extends GoExpression {
  @Nullable GoExpression getExpression();
  @Nullable GoArgumentList getArgumentList();
}
