/*
 * Binary expression node visited through visitConditionalExpr. It inherits operand and operator
 * lookup from GoBinaryExprImpl.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class GoConditionalExprImpl extends GoBinaryExprImpl implements GoConditionalExpr {
  public GoConditionalExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitConditionalExpr(this);
  }

  @Override @NotNull
  public List<GoExpression> getExpressionList() {
    // Holds the same children that getLeft and getRight return, at indexes 0 and 1.
    return findChildrenByClass(GoExpression.class);
  }
}
