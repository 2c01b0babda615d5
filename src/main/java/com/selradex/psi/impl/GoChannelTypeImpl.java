/*
 * PSI node for a channel type: the chan keyword, an optional arrow and the element type. The
 * direction is worked out by GoPsiImplUtil.getDirection.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoChannelTypeImpl extends GoTypeImpl implements GoChannelType {
  public GoChannelTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitChannelType(this);
  }

  @Override @Nullable
  public PsiElement getChan() {
    return findChildByType(GoTypes.CHAN);
  }

  @Override @Nullable
  public PsiElement getArrow() {
    // This shows only that an arrow is present, not whether it stands before or after chan.
    // "<-chan T" and "chan<- T" look alike here, so use getDirection to tell them apart.
    return findChildByType(GoTypes.ARROW);
  }

  @Override @Nullable
  public GoType getType() {
    return findChildByClass(GoType.class);
  }

  @Override @NotNull
  public GoPsiImplUtil.ChannelDirection getDirection() {
    return GoPsiImplUtil.getDirection(this);
  }
}
