/*
 * A binary || expression; getCondOr gives the operator token.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoOrExpr extends GoBinaryExpr {
  @Nullable PsiElement getCondOr();
}
