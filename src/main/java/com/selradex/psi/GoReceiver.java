/*
 * The receiver of a method declaration: a named element with a type in parentheses.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoReceiver extends GoNamedElement {
  @Nullable PsiElement getLparen();
  @Nullable PsiElement getRparen();
  @Nullable GoType getType();
}
