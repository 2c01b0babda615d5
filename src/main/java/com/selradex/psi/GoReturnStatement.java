/*
 * A return statement: the return keyword and the returned expressions. The list is empty, not
 * null, for a bare return.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoReturnStatement extends GoStatement {
  @Nullable PsiElement getReturn();
  @NotNull List<GoExpression> getExpressionList();
}
