/*
 * PSI element for a channel send. It exposes the arrow token and its expressions as direct
 * children, in tree order.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoSendStatementImpl extends GoStatementImpl implements GoSendStatement {
  public GoSendStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitSendStatement(this);
  }

  @Override @NotNull
  public List<GoExpression> getExpressionList() {
    // The channel expression comes before the arrow and the sent value after it, so it is first in
    // this list.
    return findChildrenByClass(GoExpression.class);
  }

  @Override @Nullable
  public PsiElement getArrow() {
    return findChildByType(GoTypes.ARROW);
  }
}
