/*
 * Statement holder delimited by brace tokens that may be null, with its statements as a non-null
 * list.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface GoBlock extends GoStatementsHolder {
  @Nullable PsiElement getLbrace();
  @Nullable PsiElement getRbrace();
  @NotNull List<GoStatement> getStatementList();
}
