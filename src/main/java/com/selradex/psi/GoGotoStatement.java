/*
 * A goto statement with its keyword and a reference to the target label.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoGotoStatement extends GoStatement {
  @Nullable PsiElement getGoto();
  @Nullable GoLabelRef getLabelRef();
}
