/*
 * PSI node for an array or slice type: brackets that may hold an expression or a triple dot,
 * followed by an element type. Each accessor returns the first direct child of the wanted token
 * type or class, using the lookups inherited from GoCompositeElementImpl. isArray leaves the
 * decision to GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoArrayOrSliceTypeImpl extends GoTypeImpl implements GoArrayOrSliceType {
  public GoArrayOrSliceTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitArrayOrSliceType(this);
  }

  @Override @Nullable
  public PsiElement getLbrack() {
    return findChildByType(GoTypes.LBRACK);
  }

  @Override @Nullable
  public PsiElement getRbrack() {
    return findChildByType(GoTypes.RBRACK);
  }

  @Override @Nullable
  public PsiElement getTripleDot() {
    return findChildByType(GoTypes.TRIPLE_DOT);
  }

  @Override @Nullable
  public GoExpression getExpression() {
    // Only direct children are searched, so expressions nested inside the element type are never
    // returned here.
    return findChildByClass(GoExpression.class);
  }

  @Override @Nullable
  public GoType getType() {
    return findChildByClass(GoType.class);
  }

  @Override
  public boolean isArray() {
    return GoPsiImplUtil.isArray(this);
  }
}
