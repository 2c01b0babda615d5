/*
 * A for loop: keyword, then a bare condition, a for clause or a range clause, then the body block.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoForStatement extends GoStatement {
  @Nullable PsiElement getFor();
  @Nullable GoExpression getExpression();
  @Nullable GoForClause getForClause();
  @Nullable GoRangeClause getRangeClause();
  @Nullable GoBlock getBlock();
}
