/*
 * PSI element for a select statement. It exposes the keyword, braces and comm clauses as direct
 * children. Each comm clause is a scope GoReference searches, where a receive's variables reach
 * the clause's statements.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoSelectStatementImpl extends GoStatementImpl implements GoSelectStatement {
  public GoSelectStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitSelectStatement(this);
  }

  @Override @Nullable
  public PsiElement getSelect() {
    return findChildByType(GoTypes.SELECT);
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
  public List<GoCommClause> getCommClauseList() {
    // The clauses come in tree order, and a select with no clauses gives an empty list.
    return findChildrenByClass(GoCommClause.class);
  }
}
