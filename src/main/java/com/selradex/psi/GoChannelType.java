/*
 * A Go channel type with its chan and arrow tokens and element type; getDirection always yields a
 * ChannelDirection, even where those tokens are null.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.selradex.psi.impl.GoPsiImplUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoChannelType extends GoType {
  @Nullable PsiElement getChan();
  @Nullable PsiElement getArrow();
  @Nullable GoType getType();
  @NotNull GoPsiImplUtil.ChannelDirection getDirection();
}
