/*
 * PSI node for a call whose callee is a reference expression and whose arguments form a builtin
 * argument list. Whether the name really denotes a builtin is decided in GoPsiImplUtil, not here.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoBuiltinCallExprImpl extends GoExpressionImpl implements GoBuiltinCallExpr {
  public GoBuiltinCallExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitBuiltinCallExpr(this);
  }

  /**
   * The callee name; the arguments sit inside the argument list and are not searched here.
   */
  @Override @Nullable
  public GoReferenceExpression getExpression() {
    return findChildByClass(GoReferenceExpression.class);
  }

  @Override @Nullable
  public GoBuiltinArgumentList getBuiltinArgumentList() {
    return findChildByClass(GoBuiltinArgumentList.class);
  }

  @Override
  public boolean isTrulyBuiltin() {
    return GoPsiImplUtil.isTrulyBuiltin(this);
  }
}
