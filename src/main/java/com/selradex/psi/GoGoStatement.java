/*
 * A go statement: the go keyword and the expression it starts.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoGoStatement extends GoStatement {
  @Nullable PsiElement getGo();
  @Nullable GoExpression getExpression();
}
