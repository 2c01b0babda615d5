/*
 * Represents a Go unary expression such as -x, !ok, &v, *p or <-ch. Each token getter looks for
 * one operator token among the node's children and returns null when that token is absent. The
 * operand is the first child that is a GoExpression. accept hands the node to the visitor, and
 * getOperator leaves picking the operator token to GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoUnaryExprImpl extends GoExpressionImpl implements GoUnaryExpr {
  public GoUnaryExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    // Double dispatch: a GoVisitor handles unary expressions by overriding visitUnaryExpr.
    visitor.visitUnaryExpr(this);
  }

  @Override @Nullable
  public GoExpression getExpression() {
    // The operand is the first child expression; this is null when the operand is missing.
    return findChildByClass(GoExpression.class);
  }

  @Override @Nullable
  public PsiElement getArrow() {
    return findChildByType(GoTypes.ARROW);
  }

  @Override @Nullable
  public PsiElement getBitAnd() {
    return findChildByType(GoTypes.BIT_AND);
  }

  @Override @Nullable
  public PsiElement getBitXor() {
    return findChildByType(GoTypes.BIT_XOR);
  }

  @Override @Nullable
  public PsiElement getMinus() {
    return findChildByType(GoTypes.MINUS);
  }

  @Override @Nullable
  public PsiElement getMul() {
    return findChildByType(GoTypes.MUL);
  }

  @Override @Nullable
  public PsiElement getNot() {
    return findChildByType(GoTypes.NOT);
  }

  @Override @Nullable
  public PsiElement getPlus() {
    return findChildByType(GoTypes.PLUS);
  }

  @Override @Nullable
  public PsiElement getOperator() {
    // Each getter above checks a single operator kind; this one asks GoPsiImplUtil for whichever
    // operator token the node holds.
    return GoPsiImplUtil.getOperator(this);
  }
}
