package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeSpecImpl extends GoNamedElementImpl implements GoTypeSpec {
  public GoTypeSpecImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitTypeSpec(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitor) accept((GoVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public PsiElement getAssign() {
    return findChildByType(GoTypes.ASSIGN);
  }

  @Override
  @Nullable
  public GoSpecType getSpecType() {
    return findChildByClass(GoSpecType.class);
  }

  @Override
  public boolean isTypeAlias() {
    return GoPsiImplUtil.isTypeAlias(this);
  }
}
