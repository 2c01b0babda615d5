/*
 * The parameters and result of a function or method, plus the type that calls to it return.
 */
package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoSignature extends GoCompositeElement {
  @Nullable GoParameters getParameters();
  @Nullable GoResult getResult();
  @Nullable GoType getResultType();
}
