/*
 * Gives the PSI node of a Go fallthrough statement typed access to its keyword token and sends
 * visitors to visitFallthroughStatement.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFallthroughStatementImpl extends GoStatementImpl implements GoFallthroughStatement {
  public GoFallthroughStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitFallthroughStatement(this);
  }

  @Override @Nullable
  public PsiElement getFallthrough() {
    // Searches direct children only and returns null when no FALLTHROUGH token is among them.
    return findChildByType(GoTypes.FALLTHROUGH);
  }
}
