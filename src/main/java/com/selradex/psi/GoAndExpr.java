/*
 * Binary expression that also exposes the getCondAnd token element, which is null when absent.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoAndExpr extends GoBinaryExpr {
  @Nullable PsiElement getCondAnd();
}
