/*
 * PSI node for a break statement: the keyword token and an optional label reference, each the
 * first direct child of its kind.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoBreakStatementImpl extends GoStatementImpl implements GoBreakStatement {
  public GoBreakStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitBreakStatement(this);
  }

  @Override @Nullable
  public PsiElement getBreak() {
    return findChildByType(GoTypes.BREAK);
  }

  /**
   * Null when the statement carries no label, as in a bare break.
   */
  @Override @Nullable
  public GoLabelRef getLabelRef() {
    return findChildByClass(GoLabelRef.class);
  }
}
