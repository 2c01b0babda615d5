/*
 * Represents an interface type literal with its braces and method specs. It adds two computed
 * method lists: getMethods from GoPsiImplUtil and getAllMethods from GoTypeUtil.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoInterfaceTypeImpl extends GoTypeImpl implements GoInterfaceType {
  public GoInterfaceTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitInterfaceType(this);
  }

  @Override @Nullable
  public PsiElement getInterface() {
    return findChildByType(GoTypes.INTERFACE);
  }

  @Override @Nullable
  public PsiElement getLbrace() {
    return findChildByType(GoTypes.LBRACE);
  }

  @Override @Nullable
  public PsiElement getRbrace() {
    return findChildByType(GoTypes.RBRACE);
  }

  @Override @NotNull
  public List<GoMethodSpec> getMethodSpecList() {
    // Only the specs found among the direct children, that is, those written between this type's
    // braces.
    return findChildrenByClass(GoMethodSpec.class);
  }

  @Override @Nullable
  public List<GoMethodSpec> getMethods() {
    return GoPsiImplUtil.getMethods(this);
  }

  @Override @NotNull
  public List<GoMethodSpec> getAllMethods() {
    // Unlike getMethods, declared never to return null, so callers can iterate the result without
    // a check.
    return GoTypeUtil.getAllMethods(this);
  }
}
