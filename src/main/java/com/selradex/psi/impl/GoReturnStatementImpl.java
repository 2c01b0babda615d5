/*
 * PSI element for a return statement. It exposes the return keyword and the returned expressions
 * as direct children, in tree order.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoReturnStatementImpl extends GoStatementImpl implements GoReturnStatement {
  public GoReturnStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitReturnStatement(this);
  }

  @Override @Nullable
  public PsiElement getReturn() {
    return findChildByType(GoTypes.RETURN);
  }

  @Override @NotNull
  public List<GoExpression> getExpressionList() {
    // A bare return gives an empty list rather than null.
    return findChildrenByClass(GoExpression.class);
  }
}
