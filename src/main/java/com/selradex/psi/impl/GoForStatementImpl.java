/*
 * Gives a for statement its keyword, its body block and whichever header form it has: a bare
 * condition expression, a three-part GoForClause or a GoRangeClause.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoForStatementImpl extends GoStatementImpl implements GoForStatement {
  public GoForStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitForStatement(this);
  }

  @Override @Nullable
  public PsiElement getFor() {
    return findChildByType(GoTypes.FOR);
  }

  @Override @Nullable
  public GoExpression getExpression() {
    // Searches direct children only, so this is the condition of the for cond {} form; an
    // expression nested inside a for or range clause is not returned here.
    return findChildByClass(GoExpression.class);
  }

  @Override @Nullable
  public GoForClause getForClause() {
    return findChildByClass(GoForClause.class);
  }

  @Override @Nullable
  public GoRangeClause getRangeClause() {
    return findChildByClass(GoRangeClause.class);
  }

  @Override @Nullable
  public GoBlock getBlock() {
    return findChildByClass(GoBlock.class);
  }
}
