/*
 * PSI node for a defer statement: the defer keyword followed by the expression to run later, both
 * read from direct children.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDeferStatementImpl extends GoStatementImpl implements GoDeferStatement {
  public GoDeferStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitDeferStatement(this);
  }

  @Override @Nullable
  public PsiElement getDefer() {
    return findChildByType(GoTypes.DEFER);
  }

  @Override @Nullable
  public GoExpression getExpression() {
    // Returns the first direct GoExpression child; expressions nested in it, such as call
    // arguments, are not considered.
    return findChildByClass(GoExpression.class);
  }
}
