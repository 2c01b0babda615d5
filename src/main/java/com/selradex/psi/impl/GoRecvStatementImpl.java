/*
 * PSI element for the receive statement of a select case. It extends the variable-spec element, so
 * the names it declares come from that element's definition list, which GoReference reads from a
 * comm clause. The assign token is a direct child, while the left and receive expressions are
 * worked out by GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoRecvStatementImpl extends GoVarSpecImpl implements GoRecvStatement {
  public GoRecvStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitRecvStatement(this);
  }

  @Override @Nullable
  public PsiElement getVarAssign() {
    return findChildByType(GoTypes.VAR_ASSIGN);
  }

  @Override @Nullable
  public List<GoExpression> getLeftExpressionsList() {
    return GoPsiImplUtil.getLeftExpressionsList(this);
  }

  @Override @Nullable
  public GoExpression getRecvExpression() {
    return GoPsiImplUtil.getRecvExpression(this);
  }
}
