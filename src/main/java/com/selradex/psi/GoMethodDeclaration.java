/*
 * A method declaration: func keyword, receiver, signature and body, plus the receiver's type and
 * the type spec that type resolves to.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoMethodDeclaration extends GoFunctionOrMethodDeclaration {
  @Nullable PsiElement getFunc();
  @Nullable GoReceiver getReceiver();
  @Nullable GoSignature getSignature();
  @Nullable GoBlock getBlock();
  @Nullable GoType getReceiverType();
  @Nullable GoTypeSpec resolveTypeSpec();
}
