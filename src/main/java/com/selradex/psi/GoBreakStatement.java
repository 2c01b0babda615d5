/*
 * Statement holding its break keyword token and an optional label reference, both of which may be
 * null.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoBreakStatement extends GoStatement {
  @Nullable PsiElement getBreak();
  @Nullable GoLabelRef getLabelRef();
}
