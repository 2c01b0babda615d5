/*
 * Node class for GoAddExpr over an AST node. It adds nothing to GoBinaryExprImpl except the
 * visitor dispatch.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class GoAddExprImpl extends GoBinaryExprImpl implements GoAddExpr {
  public GoAddExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Sends the visitor to visitAddExpr, whose default passes on to visitBinaryExpr.
   */
  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitAddExpr(this);
  }
}
