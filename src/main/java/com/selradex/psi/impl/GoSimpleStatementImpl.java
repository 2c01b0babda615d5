/*
 * PSI element for a simple statement. Each getter returns the first direct child of the given
 * class, or null.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSimpleStatementImpl extends GoStatementImpl implements GoSimpleStatement {
  public GoSimpleStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitSimpleStatement(this);
  }

  @Override @Nullable
  public GoShortVarDeclaration getShortVarDeclaration() {
    // GoReference.declaredIn reads this to find names declared by the statement for the ones after
    // it.
    return findChildByClass(GoShortVarDeclaration.class);
  }

  @Override @Nullable
  public GoLeftHandExprList getLeftHandExprList() {
    return findChildByClass(GoLeftHandExprList.class);
  }

  @Override @Nullable
  public GoExpression getExpression() {
    return findChildByClass(GoExpression.class);
  }

  @Override @Nullable
  public GoStatement getStatement() {
    return findChildByClass(GoStatement.class);
  }
}
