/*
 * A map type: the map keyword, the key type and the value type.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoMapType extends GoType {
  @Nullable PsiElement getMap();
  @Nullable GoType getKeyType();
  @Nullable GoType getValueType();
}
