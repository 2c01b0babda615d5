/*
 * PSI node for the case part of a select clause, holding a send statement or a receive statement
 * after the case keyword. Each getter returns the first direct child of its kind or null.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoCommCaseImpl extends GoCompositeElementImpl implements GoCommCase {
  public GoCommCaseImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitCommCase(this);
  }

  @Override @Nullable
  public PsiElement getCase() {
    return findChildByType(GoTypes.CASE);
  }

  /**
   * A caller checks both this getter and getRecvStatement, because the one that was not written
   * returns null.
   */
  @Override @Nullable
  public GoSendStatement getSendStatement() {
    return findChildByClass(GoSendStatement.class);
  }

  @Override @Nullable
  public GoRecvStatement getRecvStatement() {
    return findChildByClass(GoRecvStatement.class);
  }
}
