/*
 * A type switch: the switch keyword, an optional init statement ended by a semicolon, the guard,
 * braces and one clause per case.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoTypeSwitchStatement extends GoStatement {
  @Nullable PsiElement getSwitch();
  @Nullable GoStatement getStatement();
  @Nullable PsiElement getSemicolon();
  @Nullable GoTypeSwitchGuard getTypeSwitchGuard();
  @Nullable PsiElement getLbrace();
  @Nullable PsiElement getRbrace();
  @NotNull List<GoTypeCaseClause> getTypeCaseClauseList();
}
