/*
 * A select clause: its case head or default token, the colon, and the clause's statements, given
 * as a list that is never null.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoCommClause extends GoCaseClause {
  @Nullable GoCommCase getCommCase();
  @Nullable PsiElement getDefault();
  @Nullable PsiElement getColon();
  @NotNull List<GoStatement> getStatementList();
}
