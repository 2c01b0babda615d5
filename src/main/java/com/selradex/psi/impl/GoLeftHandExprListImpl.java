/*
 * Holds the expressions on the left side of an assignment, such as a and b in a, b = 1, 2, and
 * gives them as one list.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class GoLeftHandExprListImpl extends GoCompositeElementImpl implements GoLeftHandExprList {
  public GoLeftHandExprListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitLeftHandExprList(this);
  }

  @Override @NotNull
  public List<GoExpression> getExpressionList() {
    // Empty when the node has no GoExpression children.
    return findChildrenByClass(GoExpression.class);
  }
}
