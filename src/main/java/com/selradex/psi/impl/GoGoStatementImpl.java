/*
 * Represents a go statement, exposing the go keyword and the expression that follows it.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoGoStatementImpl extends GoStatementImpl implements GoGoStatement {
  public GoGoStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    // visitGoStatement is the hook for the go keyword statement, not one shared by all statements;
    // the other statement classes call their own visit methods.
    visitor.visitGoStatement(this);
  }

  @Override @Nullable
  public PsiElement getGo() {
    return findChildByType(GoTypes.GO);
  }

  @Override @Nullable
  public GoExpression getExpression() {
    return findChildByClass(GoExpression.class);
  }
}
