/*
 * A pointer type: the star token and the type pointed to.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoPointerType extends GoType {
  @Nullable PsiElement getMul();
  @Nullable GoType getType();
}
