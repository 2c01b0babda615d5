/*
 * A top-level func declaration without a receiver: keyword, signature and body block.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoFunctionDeclaration extends GoFunctionOrMethodDeclaration {
  @Nullable PsiElement getFunc();
  @Nullable GoSignature getSignature();
  @Nullable GoBlock getBlock();
}
