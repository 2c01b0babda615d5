/*
 * A clause that holds statements; getDefault gives its default token, if any.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoCaseClause extends GoStatementsHolder {
  @Nullable
  PsiElement getDefault();
}
