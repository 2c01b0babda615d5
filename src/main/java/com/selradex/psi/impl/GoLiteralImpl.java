/*
 * Backs a literal expression node in the Go PSI tree. Visitors are sent to their literal handler.
 * Each getter returns the first direct child token of one type (INT, HEX, OCT, BIN, FLOAT,
 * DECIMALI, FLOATI or CHAR), or null when the literal has no child of that type.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoLiteralImpl extends GoExpressionImpl implements GoLiteral {
  public GoLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitLiteral(this);
  }

  @Override @Nullable
  public PsiElement getInt() {
    return findChildByType(GoTypes.INT);
  }

  @Override @Nullable
  public PsiElement getHex() {
    return findChildByType(GoTypes.HEX);
  }

  @Override @Nullable
  public PsiElement getOct() {
    return findChildByType(GoTypes.OCT);
  }

  @Override @Nullable
  public PsiElement getBin() {
    return findChildByType(GoTypes.BIN);
  }

  @Override @Nullable
  public PsiElement getFloat() {
    return findChildByType(GoTypes.FLOAT);
  }

  @Override @Nullable
  public PsiElement getDecimali() {
    // DECIMALI and FLOATI are separate token types, but GoPsiImplUtil.getGoType gives both the
    // same untyped complex type.
    return findChildByType(GoTypes.DECIMALI);
  }

  @Override @Nullable
  public PsiElement getFloati() {
    return findChildByType(GoTypes.FLOATI);
  }

  @Override @Nullable
  public PsiElement getChar() {
    return findChildByType(GoTypes.CHAR);
  }
}
