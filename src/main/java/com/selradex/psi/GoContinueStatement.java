/*
 * A continue statement with its keyword and an optional label reference.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoContinueStatement extends GoStatement {
  @Nullable PsiElement getContinue();
  @Nullable GoLabelRef getLabelRef();
}
