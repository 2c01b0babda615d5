/*
 * Node class for GoAndExpr. It takes binary-expression behavior from GoBinaryExprImpl and adds
 * access to its COND_AND operator token.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAndExprImpl extends GoBinaryExprImpl implements GoAndExpr {
  public GoAndExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitAndExpr(this);
  }

  /**
   * Looks for the operator token among the node's children and returns null if the parse left it
   * out.
   */
  @Override @Nullable
  public PsiElement getCondAnd() {
    return findChildByType(GoTypes.COND_AND);
  }
}
