package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends GoExpressionImpl, so a function literal can stand wherever a GoExpression is expected;
 * child lookups match the declaration form, but there is no name.
 */
public class GoFunctionLitImpl extends GoExpressionImpl implements GoFunctionLit {
  public GoFunctionLitImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitFunctionLit(this);
  }

  @Override @Nullable
  public PsiElement getFunc() {
    return findChildByType(GoTypes.FUNC);
  }

  @Override @Nullable
  public GoSignature getSignature() {
    // Parameters and results live in the signature; null when the node has no GoSignature child.
    return findChildByClass(GoSignature.class);
  }

  @Override @Nullable
  public GoBlock getBlock() {
    return findChildByClass(GoBlock.class);
  }
}
