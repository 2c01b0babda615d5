/*
 * A function literal, an expression with a signature: func keyword, signature and body.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoFunctionLit extends GoExpression, GoSignatureOwner {
  @Nullable PsiElement getFunc();
  @Nullable GoSignature getSignature();
  @Nullable GoBlock getBlock();
}
