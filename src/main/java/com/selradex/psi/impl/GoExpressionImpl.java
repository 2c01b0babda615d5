package com.selradex.psi.impl;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.intellij.lang.ASTNode;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoExpressionImpl extends GoCompositeElementImpl implements GoExpression {
  public GoExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public GoType getGoType(@Nullable ResolveState context) {
    return GoPsiImplUtil.getGoType(this, context);
  }
}
