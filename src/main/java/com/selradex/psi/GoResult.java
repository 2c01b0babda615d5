/*
 * The result part of a signature: a parameter list, a single type, or void.
 */
package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoResult extends GoCompositeElement {
  @Nullable GoParameters getParameters();
  @Nullable GoType getType();
  boolean isVoid();
}
