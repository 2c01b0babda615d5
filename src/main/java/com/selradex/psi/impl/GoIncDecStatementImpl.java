/*
 * Represents x++ or x--: the operand expression and whichever operator token is present, so
 * callers tell increment from decrement by which of getPlusPlus and getMinusMinus returns
 * non-null.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoIncDecStatementImpl extends GoStatementImpl implements GoIncDecStatement {
  public GoIncDecStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitIncDecStatement(this);
  }

  @Override @Nullable
  public GoExpression getExpression() {
    return findChildByClass(GoExpression.class);
  }

  @Override @Nullable
  public PsiElement getPlusPlus() {
    return findChildByType(GoTypes.PLUS_PLUS);
  }

  @Override @Nullable
  public PsiElement getMinusMinus() {
    return findChildByType(GoTypes.MINUS_MINUS);
  }
}
