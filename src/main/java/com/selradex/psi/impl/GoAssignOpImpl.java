/*
 * PSI node for an assignment operator. Each getter looks up one token type among the node's direct
 * children and returns null when that token is absent, so a caller learns which operator was
 * written by finding the getter that returns non-null. Visitors reach it through visitAssignOp.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAssignOpImpl extends GoCompositeElementImpl implements GoAssignOp {
  public GoAssignOpImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitAssignOp(this);
  }

  /**
   * findChildByType compares the exact token type, so a child of type PLUS_ASSIGN or any other
   * compound type does not match here and leaves this getter null.
   */
  @Override @Nullable
  public PsiElement getAssign() {
    return findChildByType(GoTypes.ASSIGN);
  }

  @Override @Nullable
  public PsiElement getPlusAssign() {
    return findChildByType(GoTypes.PLUS_ASSIGN);
  }

  @Override @Nullable
  public PsiElement getMinusAssign() {
    return findChildByType(GoTypes.MINUS_ASSIGN);
  }

  @Override @Nullable
  public PsiElement getMulAssign() {
    return findChildByType(GoTypes.MUL_ASSIGN);
  }

  @Override @Nullable
  public PsiElement getQuotientAssign() {
    return findChildByType(GoTypes.QUOTIENT_ASSIGN);
  }

  @Override @Nullable
  public PsiElement getRemainderAssign() {
    return findChildByType(GoTypes.REMAINDER_ASSIGN);
  }

  @Override @Nullable
  public PsiElement getBitAndAssign() {
    return findChildByType(GoTypes.BIT_AND_ASSIGN);
  }

  @Override @Nullable
  public PsiElement getBitOrAssign() {
    return findChildByType(GoTypes.BIT_OR_ASSIGN);
  }

  @Override @Nullable
  public PsiElement getBitXorAssign() {
    return findChildByType(GoTypes.BIT_XOR_ASSIGN);
  }

  @Override @Nullable
  public PsiElement getShiftLeftAssign() {
    return findChildByType(GoTypes.SHIFT_LEFT_ASSIGN);
  }

  @Override @Nullable
  public PsiElement getShiftRightAssign() {
    return findChildByType(GoTypes.SHIFT_RIGHT_ASSIGN);
  }

  /**
   * The lookup goes through the AST node rather than the PSI sibling walk and returns the first
   * direct child token of that type.
   */
  @Override @Nullable
  public PsiElement getBitClearAssign() {
    return findChildByType(GoTypes.BIT_CLEAR_ASSIGN);
  }
}
