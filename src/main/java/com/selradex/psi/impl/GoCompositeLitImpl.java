/*
 * PSI node for a composite literal: a type and a literal value node. The type reference behind the
 * literal is obtained through GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoCompositeLitImpl extends GoExpressionImpl implements GoCompositeLit {
  public GoCompositeLitImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitCompositeLit(this);
  }

  @Override @Nullable
  public GoType getType() {
    // First direct GoType child; types written inside the literal value are nested deeper and are
    // not returned.
    return findChildByClass(GoType.class);
  }

  @Override @Nullable
  public GoLiteralValue getLiteralValue() {
    return findChildByClass(GoLiteralValue.class);
  }

  @Override @Nullable
  public GoTypeReferenceExpression getTypeReferenceExpression() {
    return GoPsiImplUtil.getTypeReferenceExpression(this);
  }
}
