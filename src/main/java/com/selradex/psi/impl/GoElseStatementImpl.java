/*
 * PSI node for an else branch, which holds either a nested if statement (else if) or a block; each
 * getter searches the node's direct children on every call and returns null for the branch that is
 * absent, and accept routes the node to visitElseStatement.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoElseStatementImpl extends GoStatementImpl implements GoElseStatement {
  public GoElseStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitElseStatement(this);
  }

  @Override @Nullable
  public PsiElement getElse() {
    return findChildByType(GoTypes.ELSE);
  }

  @Override @Nullable
  public GoIfStatement getIfStatement() {
    return findChildByClass(GoIfStatement.class);
  }

  @Override @Nullable
  public GoBlock getBlock() {
    return findChildByClass(GoBlock.class);
  }
}
