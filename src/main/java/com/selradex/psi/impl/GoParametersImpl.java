/*
 * Node for a parenthesized parameter or result list. Besides the parentheses and the declaration
 * groups, it gives the flat list of all parameter names across groups, in order: (a, b int, c
 * string) gives a, b, c. Groups without names add nothing to that list. The list is variadic when
 * any group is.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoParametersImpl extends GoCompositeElementImpl implements GoParameters {
  public GoParametersImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitParameters(this);
  }

  @Override @Nullable
  public PsiElement getLparen() {
    return findChildByType(GoTypes.LPAREN);
  }

  @Override @Nullable
  public PsiElement getRparen() {
    return findChildByType(GoTypes.RPAREN);
  }

  @Override @NotNull
  public List<GoParameterDeclaration> getParameterDeclarationList() {
    return findChildrenByClass(GoParameterDeclaration.class);
  }

  @Override @Nullable
  public List<GoParamDefinition> getDefinitionList() {
    return GoPsiImplUtil.getDefinitionList(this);
  }

  @Override
  public boolean isVariadic() {
    return GoPsiImplUtil.isVariadic(this);
  }
}
