/*
 * A select statement: the keyword, its braces and one communication clause per case. The keyword
 * and braces are nullable, but the clause list is never null.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoSelectStatement extends GoStatement {
  @Nullable PsiElement getSelect();
  @Nullable PsiElement getLbrace();
  @Nullable PsiElement getRbrace();
  @NotNull List<GoCommClause> getCommClauseList();
}
