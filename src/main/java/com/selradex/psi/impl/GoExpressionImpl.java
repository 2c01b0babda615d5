package com.selradex.psi.impl;

import com.selradex.psi.GoExpression;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public abstract class GoExpressionImpl extends GoCompositeElementImpl implements GoExpression {
  public GoExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }
}
