/*
 * Node for a parenthesized expression (x): the two parentheses and the one inner expression, each
 * null in incomplete code. The type code sees through it: getGoType returns the inner expression's
 * type, and unwrapParentheses strips any number of nested layers.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoParenthesesExprImpl extends GoExpressionImpl implements GoParenthesesExpr {
  public GoParenthesesExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitParenthesesExpr(this);
  }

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
