/*
 * PSI node for a type assertion x.(T). Each accessor searches only the node's direct children and
 * returns null when that part is missing, so broken code still yields a usable node. The TYPE_
 * token and the GoType child are looked up separately.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeAssertionExprImpl extends GoExpressionImpl implements GoTypeAssertionExpr {
  public GoTypeAssertionExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitTypeAssertionExpr(this);
  }

  @Override @Nullable
  public GoExpression getExpression() {
    return findChildByClass(GoExpression.class);
  }

  @Override @Nullable
  public PsiElement getDot() {
    return findChildByType(GoTypes.DOT);
  }

  @Override @Nullable
  public PsiElement getType_() {
    return findChildByType(GoTypes.TYPE_);
  }

  @Override @Nullable
  public GoType getType() {
    return findChildByClass(GoType.class);
  }
}
