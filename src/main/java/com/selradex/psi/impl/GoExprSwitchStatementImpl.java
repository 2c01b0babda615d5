/*
 * PSI node for an expression switch statement that reads its optional init statement, semicolon,
 * tag expression, braces and case clauses from its direct children each time they are asked for;
 * accept routes it to visitExprSwitchStatement and getCondition leaves the choice of condition to
 * GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoExprSwitchStatementImpl extends GoStatementImpl implements GoExprSwitchStatement {
  public GoExprSwitchStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitExprSwitchStatement(this);
  }

  @Override @Nullable
  public PsiElement getSwitch() {
    return findChildByType(GoTypes.SWITCH);
  }

  @Override @Nullable
  public GoStatement getStatement() {
    // The first direct statement child, which is the init statement in switch x := f(); x {;
    // statements inside the clauses sit under GoExprCaseClause nodes and are not found here.
    return findChildByClass(GoStatement.class);
  }

  @Override @Nullable
  public PsiElement getSemicolon() {
    return findChildByType(GoTypes.SEMICOLON);
  }

  @Override @Nullable
  public GoExpression getExpression() {
    // The first direct expression child; case expressions are nested in the clause nodes, so they
    // are never returned here.
    return findChildByClass(GoExpression.class);
  }

  @Override @Nullable
  public PsiElement getLbrace() {
    return findChildByType(GoTypes.LBRACE);
  }

  @Override @Nullable
  public PsiElement getRbrace() {
    return findChildByType(GoTypes.RBRACE);
  }

  @Override @NotNull
  public List<GoExprCaseClause> getExprCaseClauseList() {
    return findChildrenByClass(GoExprCaseClause.class);
  }

  @Override @Nullable
  public GoExpression getCondition() {
    return GoPsiImplUtil.getCondition(this);
  }
}
