/*
 * An x++ or x-- statement: the operand and whichever of the two tokens is present.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoIncDecStatement extends GoStatement {
  @Nullable GoExpression getExpression();
  @Nullable PsiElement getPlusPlus();
  @Nullable PsiElement getMinusMinus();
}
