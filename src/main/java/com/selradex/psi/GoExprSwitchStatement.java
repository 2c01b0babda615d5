/*
 * An expression switch: keyword, optional init statement ended by a semicolon, the tag expression,
 * braces and its clauses; getCondition is a separate accessor beside getExpression.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoExprSwitchStatement extends GoStatement {
  @Nullable PsiElement getSwitch();
  @Nullable GoStatement getStatement();
  @Nullable PsiElement getSemicolon();
  @Nullable GoExpression getExpression();
  @Nullable PsiElement getLbrace();
  @Nullable PsiElement getRbrace();
  @NotNull List<GoExprCaseClause> getExprCaseClauseList();
  @Nullable GoExpression getCondition();
}
