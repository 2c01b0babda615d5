/*
 * Models index and slice expressions such as a[i] or a[lo:hi:max]. It offers the brackets and all
 * expression children, and through GoPsiImplUtil the indexed operand and up to three index parts.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoIndexOrSliceExprImpl extends GoExpressionImpl implements GoIndexOrSliceExpr {
  public GoIndexOrSliceExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitIndexOrSliceExpr(this);
  }

  @Override @Nullable
  public PsiElement getLbrack() {
    return findChildByType(GoTypes.LBRACK);
  }

  @Override @Nullable
  public PsiElement getRbrack() {
    return findChildByType(GoTypes.RBRACK);
  }

  @Override @NotNull
  public List<GoExpression> getExpressionList() {
    // Returns the operand and the index expressions together in one list; use getExpression and
    // getIndices to tell them apart.
    return findChildrenByClass(GoExpression.class);
  }

  @Override @Nullable
  public GoExpression getExpression() {
    return GoPsiImplUtil.getExpression(this);
  }

  @Override @Nullable
  public Trinity<GoExpression, GoExpression, GoExpression> getIndices() {
    // A Trinity has three slots, enough for the lo, hi and max parts of a full slice; how each
    // slot is filled is decided in GoPsiImplUtil.
    return GoPsiImplUtil.getIndices(this);
  }
}
