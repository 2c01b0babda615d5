/*
 * Base PSI node for Go types: a named type is found through a type reference child, and the type
 * literal nodes extend this class. The underlying type comes from GoPsiImplUtil and is then passed
 * through GoCType.of, which may wrap it as a cgo type. Presentation text is built on one line.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.presentation.GoPsiPresentationBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type named by a type reference, and the base of the other type literals.
 */
public class GoTypeImpl extends GoCompositeElementImpl implements GoType {
  public GoTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitType(this);
  }

  @Override
  @Nullable
  public GoTypeReferenceExpression getTypeReferenceExpression() {
    return findChildByClass(GoTypeReferenceExpression.class);
  }

  @Override
  @Nullable
  public GoType getUnderlyingType(@Nullable PsiElement context) {
    GoType underlying = GoPsiImplUtil.getUnderlyingType(this, context);
    GoCType cType = GoCType.of(underlying);
    // A null from GoCType.of leaves the plain underlying type, which may itself be null.
    return cType != null ? cType : underlying;
  }

  @Override
  @NotNull
  public String getPresentationText() {
    return GoPsiPresentationBuilder.create().oneline().build(this);
  }
}
