/*
 * Gives an if statement access to its optional init statement, its condition, body block and else
 * branch. The else branch can be found as a GoStatement child, so the statement lookup must filter
 * it out.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoIfStatementImpl extends GoStatementImpl implements GoIfStatement {
  public GoIfStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitIfStatement(this);
  }

  @Override @Nullable
  public PsiElement getIf() {
    return findChildByType(GoTypes.IF);
  }

  @Override @Nullable
  public GoStatement getStatement() {
    GoStatement statement = findChildByClass(GoStatement.class);
    // findChildByClass returns the first direct GoStatement child. For if x {} else {} that is the
    // else branch, so null comes back instead of passing the else off as an init statement. For if
    // v := f(); v {} the assignment comes first and is returned.
    return statement instanceof GoElseStatement ? null : statement;
  }

  @Override @Nullable
  public PsiElement getSemicolon() {
    return findChildByType(GoTypes.SEMICOLON);
  }

  @Override @Nullable
  public GoExpression getExpression() {
    return findChildByClass(GoExpression.class);
  }

  @Override @Nullable
  public GoBlock getBlock() {
    return findChildByClass(GoBlock.class);
  }

  @Override @Nullable
  public GoElseStatement getElseStatement() {
    return findChildByClass(GoElseStatement.class);
  }

  @Override @Nullable
  public GoExpression getCondition() {
    // Condition and init statement are worked out by GoPsiImplUtil from the raw children rather
    // than by position here.
    return GoPsiImplUtil.getCondition(this);
  }

  @Override @Nullable
  public GoStatement getInitStatement() {
    return GoPsiImplUtil.getInitStatement(this);
  }
}
