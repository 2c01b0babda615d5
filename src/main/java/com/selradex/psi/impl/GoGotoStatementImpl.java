/*
 * Represents a goto statement: the goto keyword and a GoLabelRef naming the target label.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoGotoStatementImpl extends GoStatementImpl implements GoGotoStatement {
  public GoGotoStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitGotoStatement(this);
  }

  @Override @Nullable
  public PsiElement getGoto() {
    return findChildByType(GoTypes.GOTO);
  }

  @Override @Nullable
  public GoLabelRef getLabelRef() {
    // Null when the label name is missing; reaching the label itself goes through the returned
    // GoLabelRef's resolve.
    return findChildByClass(GoLabelRef.class);
  }
}
