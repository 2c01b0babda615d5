/*
 * Base for binary expressions. The two operands are the first and second direct GoExpression
 * children, and the operator is found by walking every child and skipping operands and trivia.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoExpression;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiWhiteSpace;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoBinaryExprImpl extends GoExpressionImpl implements GoBinaryExpr {
  public GoBinaryExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public GoExpression getLeft() {
    // Index 0 and 1 count only GoExpression children, so whitespace and tokens between the
    // operands do not shift them; when only one operand was parsed, getRight returns null.
    return findChildByClass(GoExpression.class, 0);
  }

  @Override
  @Nullable
  public GoExpression getRight() {
    return findChildByClass(GoExpression.class, 1);
  }

  /**
   * The operator token between the operands.
   */
  @Override
  @Nullable
  public PsiElement getOperator() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // For "a + b" the children are a, whitespace, "+", whitespace and b, so "+" is the first
      // child to pass and is returned; error elements are skipped so that a broken piece is not
      // taken as the operator.
      if (!(child instanceof GoExpression || child instanceof PsiWhiteSpace || child instanceof PsiComment ||
            child instanceof PsiErrorElement)) {
        return child;
      }
    }
    return null;
  }
}
