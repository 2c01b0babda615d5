/*
 * PSI node for an ordinary call: the callee expression followed by an argument list node.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoCallExprImpl extends GoExpressionImpl implements GoCallExpr {
  public GoCallExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitCallExpr(this);
  }

  /**
   * The first direct GoExpression child is the callee, since arguments sit inside the
   * GoArgumentList and are not direct children.
   */
  @Override @Nullable
  public GoExpression getExpression() {
    return findChildByClass(GoExpression.class);
  }

  @Override @Nullable
  public GoArgumentList getArgumentList() {
    return findChildByClass(GoArgumentList.class);
  }
}
