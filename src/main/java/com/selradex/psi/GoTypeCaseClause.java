/*
 * One clause of a type switch: case with a type, or default, followed by a colon and statements.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoTypeCaseClause extends GoCaseClause {
  @Nullable PsiElement getCase();
  @Nullable PsiElement getDefault();
  @Nullable PsiElement getColon();
  @Nullable GoType getType();
  @NotNull List<GoStatement> getStatementList();
}
