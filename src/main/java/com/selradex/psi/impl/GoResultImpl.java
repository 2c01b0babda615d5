/*
 * PSI element for a function's result. It holds either a parenthesized parameter list or a single
 * type, read as direct children. Whether it is void is decided by GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoResultImpl extends GoCompositeElementImpl implements GoResult {
  public GoResultImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitResult(this);
  }

  @Override @Nullable
  public GoParameters getParameters() {
    // GoReference reads named results through this list to resolve them inside the function body.
    return findChildByClass(GoParameters.class);
  }

  @Override @Nullable
  public GoType getType() {
    return findChildByClass(GoType.class);
  }

  @Override
  public boolean isVoid() {
    return GoPsiImplUtil.isVoid(this);
  }
}
