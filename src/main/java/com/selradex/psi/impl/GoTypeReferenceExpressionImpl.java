/*
 * PSI node for a type name, possibly qualified by a nested reference node of the same class.
 * Finding the reference, resolving to the declaring element and resolving to a GoType are all
 * delegated to GoPsiImplUtil. resolveType takes a ResolveState that may be null.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeReferenceExpressionImpl extends GoCompositeElementImpl implements GoTypeReferenceExpression {
  public GoTypeReferenceExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitTypeReferenceExpression(this);
  }

  @Override @Nullable
  public PsiElement getIdentifier() {
    return findChildByType(GoTypes.IDENTIFIER);
  }

  @Override @Nullable
  public GoTypeReferenceExpression getQualifier() {
    // The qualifier is a direct child of this same class; it is null when the name stands alone.
    return findChildByClass(GoTypeReferenceExpression.class);
  }

  @Override @Nullable
  public PsiReference getReference() {
    return GoPsiImplUtil.getReference(this);
  }

  @Override @Nullable
  public PsiElement resolve() {
    return GoPsiImplUtil.resolve(this);
  }

  @Override @Nullable
  public GoType resolveType(@Nullable ResolveState context) {
    return GoPsiImplUtil.resolveType(this, context);
  }
}
