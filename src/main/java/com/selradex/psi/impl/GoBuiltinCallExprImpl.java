package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoBuiltinCallExprImpl extends GoExpressionImpl implements GoBuiltinCallExpr {
  public GoBuiltinCallExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitBuiltinCallExpr(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitor) accept((GoVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public GoReferenceExpression getExpression() {
    return findChildByClass(GoReferenceExpression.class);
  }

  @Override
  @Nullable
  public GoBuiltinArgumentList getBuiltinArgumentList() {
    return findChildByClass(GoBuiltinArgumentList.class);
  }
}
