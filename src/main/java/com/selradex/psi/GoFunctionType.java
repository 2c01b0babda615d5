/*
 * A func type: the func keyword and its signature, used as a type.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoFunctionType extends GoType, GoSignatureOwner {
  @Nullable PsiElement getFunc();
  @Nullable GoSignature getSignature();
}
