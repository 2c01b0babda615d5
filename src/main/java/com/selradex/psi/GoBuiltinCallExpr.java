/*
 * A call whose callee is a reference expression and whose arguments form a GoBuiltinArgumentList,
 * plus the isTrulyBuiltin check.
 */
package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoBuiltinCallExpr extends GoExpression {
  @Nullable GoReferenceExpression getExpression();
  @Nullable GoBuiltinArgumentList getBuiltinArgumentList();
  boolean isTrulyBuiltin();
}
