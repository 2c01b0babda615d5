/*
 * PSI node for the parenthesized arguments of a builtin call, which can hold a type alongside
 * expressions, as in make(T, n). The getters read direct children only.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoBuiltinArgumentListImpl extends GoCompositeElementImpl implements GoBuiltinArgumentList {
  public GoBuiltinArgumentListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitBuiltinArgumentList(this);
  }

  @Override @Nullable
  public PsiElement getLparen() {
    return findChildByType(GoTypes.LPAREN);
  }

  @Override @Nullable
  public PsiElement getRparen() {
    return findChildByType(GoTypes.RPAREN);
  }

  /**
   * Non-null when a "..." token is written among the arguments.
   */
  @Override @Nullable
  public PsiElement getTripleDot() {
    return findChildByType(GoTypes.TRIPLE_DOT);
  }

  @Override @Nullable
  public GoType getType() {
    return findChildByClass(GoType.class);
  }

  @Override @NotNull
  public List<GoExpression> getExpressionList() {
    // A new list of the direct expression children in source order, empty for "()".
    return findChildrenByClass(GoExpression.class);
  }
}
