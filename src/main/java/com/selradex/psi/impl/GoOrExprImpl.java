/*
 * Node for a conditional-or expression a || b, with COND_OR as its operator token.
 * GoPsiImplUtil.getGoType gives it the left operand's type, as it does for && expressions.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoOrExprImpl extends GoBinaryExprImpl implements GoOrExpr {
  public GoOrExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitOrExpr(this);
  }

  @Override @Nullable
  public PsiElement getCondOr() {
    return findChildByType(GoTypes.COND_OR);
  }
}
