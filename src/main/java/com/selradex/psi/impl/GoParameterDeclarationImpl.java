/*
 * Node for one group of a parameter list: zero or more names sharing one type, as in a, b int or
 * just int, with an optional ... before the type. It is variadic exactly when the ... token is
 * present. The names' own isVariadic, as well as getResultType and getArity in GoPsiImplUtil, read
 * this grouping.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoParameterDeclarationImpl extends GoCompositeElementImpl implements GoParameterDeclaration {
  public GoParameterDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitParameterDeclaration(this);
  }

  @Override @NotNull
  public List<GoParamDefinition> getParamDefinitionList() {
    return findChildrenByClass(GoParamDefinition.class);
  }

  @Override @Nullable
  public PsiElement getTripleDot() {
    return findChildByType(GoTypes.TRIPLE_DOT);
  }

  @Override @Nullable
  public GoType getType() {
    return findChildByClass(GoType.class);
  }

  @Override
  public boolean isVariadic() {
    return GoPsiImplUtil.isVariadic(this);
  }
}
