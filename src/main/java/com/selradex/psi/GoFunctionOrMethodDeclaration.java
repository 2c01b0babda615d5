/*
 * Common view of top-level functions and methods: named, with a signature, a func keyword and an
 * optional body.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoFunctionOrMethodDeclaration extends GoTopLevelDeclaration, GoNamedSignatureOwner {
  @Nullable
  PsiElement getFunc();

  @Nullable
  GoBlock getBlock();
}
