/*
 * PSI node for a continue statement: the keyword token and an optional label reference, each found
 * as the first direct child of its kind.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoContinueStatementImpl extends GoStatementImpl implements GoContinueStatement {
  public GoContinueStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitContinueStatement(this);
  }

  @Override @Nullable
  public PsiElement getContinue() {
    return findChildByType(GoTypes.CONTINUE);
  }

  /**
   * Null for a bare continue; the label is not resolved here.
   */
  @Override @Nullable
  public GoLabelRef getLabelRef() {
    return findChildByClass(GoLabelRef.class);
  }
}
