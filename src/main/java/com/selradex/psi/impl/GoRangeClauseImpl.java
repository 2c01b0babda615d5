/*
 * PSI element for a range clause, built on the var spec node; visitors reach it through
 * visitRangeClause, and its getters either look up child tokens or hand off to GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoRangeClauseImpl extends GoVarSpecImpl implements GoRangeClause {
  public GoRangeClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitRangeClause(this);
  }

  @Override @Nullable
  public PsiElement getRange() {
    // Returns the first child of this token type, or null when the node has none.
    return findChildByType(GoTypes.RANGE);
  }

  @Override @Nullable
  public PsiElement getVarAssign() {
    return findChildByType(GoTypes.VAR_ASSIGN);
  }

  @Override @Nullable
  public List<GoExpression> getLeftExpressionsList() {
    // Worked out by GoPsiImplUtil from this node, not read from a stored child, so it may be null.
    return GoPsiImplUtil.getLeftExpressionsList(this);
  }

  @Override @Nullable
  public GoExpression getRangeExpression() {
    return GoPsiImplUtil.getRangeExpression(this);
  }
}
