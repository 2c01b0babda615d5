package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoStringLiteralImpl extends GoExpressionImpl implements GoStringLiteral {
  public GoStringLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitStringLiteral(this);
  }

  @Override @Nullable
  public PsiElement getString() {
    return findChildByType(GoTypes.STRING);
  }

  @Override @Nullable
  public PsiElement getRawString() {
    return findChildByType(GoTypes.RAW_STRING);
  }
}
