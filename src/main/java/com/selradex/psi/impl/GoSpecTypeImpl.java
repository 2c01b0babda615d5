/*
 * PSI element wrapping a type in a type spec, and its only child type is exposed as-is.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSpecTypeImpl extends GoTypeImpl implements GoSpecType {
  public GoSpecTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitSpecType(this);
  }

  @Override @Nullable
  public GoType getType() {
    return findChildByClass(GoType.class);
  }
}
