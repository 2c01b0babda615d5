/*
 * A defer statement: the defer keyword and the deferred expression.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoDeferStatement extends GoStatement {
  @Nullable PsiElement getDefer();
  @Nullable GoExpression getExpression();
}
