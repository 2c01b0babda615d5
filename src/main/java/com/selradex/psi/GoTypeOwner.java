package com.selradex.psi;

import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.Nullable;

/**
 * An element that has a Go type: an expression or a declared name.
 */
public interface GoTypeOwner extends GoCompositeElement {
  @Nullable
  GoType getGoType(@Nullable ResolveState context);
}
