/*
 * A basic literal; each getter returns the token for one literal kind, such as int, hex, oct, bin,
 * float or char, and null for the others.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoLiteral extends GoExpression {
  @Nullable PsiElement getInt();
  @Nullable PsiElement getHex();
  @Nullable PsiElement getOct();
  @Nullable PsiElement getBin();
  @Nullable PsiElement getFloat();
  @Nullable PsiElement getDecimali();
  @Nullable PsiElement getFloati();
  @Nullable PsiElement getChar();
}
