/*
 * One entry of a composite literal value: an optional key and colon, then the value.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoElement extends GoCompositeElement {
  @Nullable GoKey getKey();
  @Nullable PsiElement getColon();
  @Nullable GoValue getValue();
}
