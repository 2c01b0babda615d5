/*
 * A short variable declaration using the := token, handled as a var spec.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoShortVarDeclaration extends GoVarSpec {
  @Nullable PsiElement getVarAssign();
}
