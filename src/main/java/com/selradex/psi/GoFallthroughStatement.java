/*
 * A fallthrough statement, holding only its keyword token.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoFallthroughStatement extends GoStatement {
  @Nullable PsiElement getFallthrough();
}
