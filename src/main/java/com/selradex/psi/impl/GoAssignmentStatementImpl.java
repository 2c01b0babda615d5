/*
 * PSI node for an assignment statement: a left-hand expression list, an operator node and the
 * expressions that follow, all read from direct children only.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoAssignmentStatementImpl extends GoStatementImpl implements GoAssignmentStatement {
  public GoAssignmentStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitAssignmentStatement(this);
  }

  @Override @Nullable
  public GoLeftHandExprList getLeftHandExprList() {
    return findChildByClass(GoLeftHandExprList.class);
  }

  @Override @Nullable
  public GoAssignOp getAssignOp() {
    return findChildByClass(GoAssignOp.class);
  }

  /**
   * Expressions nested inside the left-hand list are not direct children, so they are not in this
   * new list; GoElementFactory.createExpression takes index 0 of it.
   */
  @Override @NotNull
  public List<GoExpression> getExpressionList() {
    return findChildrenByClass(GoExpression.class);
  }
}
