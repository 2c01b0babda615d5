/*
 * A receive statement. It is treated as a var spec, so the names it assigns count as variable
 * definitions.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoRecvStatement extends GoVarSpec {
  @Nullable PsiElement getVarAssign();
  @Nullable List<GoExpression> getLeftExpressionsList();
  @Nullable GoExpression getRecvExpression();
}
