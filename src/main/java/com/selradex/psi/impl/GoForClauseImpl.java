/*
 * Holds the three-part header of a for loop: its statement children and condition expression.
 * Sorting the statements into init and post is left to GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoForClauseImpl extends GoCompositeElementImpl implements GoForClause {
  public GoForClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitForClause(this);
  }

  @Override @NotNull
  public List<GoStatement> getStatementList() {
    // Returns the init and post statements together with no mark of which is which; use
    // getInitStatement or getPostStatement when the role matters.
    return findChildrenByClass(GoStatement.class);
  }

  @Override @Nullable
  public GoExpression getExpression() {
    // The condition, or null when the clause has no expression child.
    return findChildByClass(GoExpression.class);
  }

  @Override @Nullable
  public GoStatement getInitStatement() {
    return GoPsiImplUtil.getInitStatement(this);
  }

  @Override @Nullable
  public GoStatement getPostStatement() {
    return GoPsiImplUtil.getPostStatement(this);
  }
}
