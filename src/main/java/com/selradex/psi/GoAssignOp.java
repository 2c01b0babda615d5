/*
 * Assignment operator node with one nullable getter per operator token. The tokens are plain
 * assign plus the compound add, subtract, multiply, quotient, remainder, bit-and, bit-or, bit-xor,
 * shift-left, shift-right and bit-clear forms.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoAssignOp extends GoCompositeElement {
  @Nullable PsiElement getAssign();
  @Nullable PsiElement getPlusAssign();
  @Nullable PsiElement getMinusAssign();
  @Nullable PsiElement getMulAssign();
  @Nullable PsiElement getQuotientAssign();
  @Nullable PsiElement getRemainderAssign();
  @Nullable PsiElement getBitAndAssign();
  @Nullable PsiElement getBitOrAssign();
  @Nullable PsiElement getBitXorAssign();
  @Nullable PsiElement getShiftLeftAssign();
  @Nullable PsiElement getShiftRightAssign();
  @Nullable PsiElement getBitClearAssign();
}
