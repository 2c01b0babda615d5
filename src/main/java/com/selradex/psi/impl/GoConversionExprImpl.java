/*
 * PSI node for a conversion written as a type followed by a parenthesized expression, as in T(x).
 * The getters read direct children only.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoConversionExprImpl extends GoExpressionImpl implements GoConversionExpr {
  public GoConversionExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitConversionExpr(this);
  }

  @Override @Nullable
  public GoType getType() {
    return findChildByClass(GoType.class);
  }

  /**
   * The parentheses are looked up as tokens on their own, so either one can be null in a partial
   * parse while the type and expression are still found.
   */
  @Override @Nullable
  public PsiElement getLparen() {
    return findChildByType(GoTypes.LPAREN);
  }

  @Override @Nullable
  public PsiElement getRparen() {
    return findChildByType(GoTypes.RPAREN);
  }

  @Override @Nullable
  public GoExpression getExpression() {
    return findChildByClass(GoExpression.class);
  }
}
