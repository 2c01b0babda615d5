/*
 * A channel send: the expressions on both sides of the arrow token, and the arrow itself.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoSendStatement extends GoStatement {
  @NotNull List<GoExpression> getExpressionList();
  @Nullable PsiElement getArrow();
}
