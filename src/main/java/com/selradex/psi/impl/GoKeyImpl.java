/*
 * Represents the key of an element in a composite literal. The key may be a field name, an
 * expression or a nested literal value; each getter returns that child or null, and callers check
 * which one is present.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoKeyImpl extends GoCompositeElementImpl implements GoKey {
  public GoKeyImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitKey(this);
  }

  @Override @Nullable
  public GoFieldName getFieldName() {
    return findChildByClass(GoFieldName.class);
  }

  @Override @Nullable
  public GoExpression getExpression() {
    return findChildByClass(GoExpression.class);
  }

  @Override @Nullable
  public GoLiteralValue getLiteralValue() {
    return findChildByClass(GoLiteralValue.class);
  }
}
