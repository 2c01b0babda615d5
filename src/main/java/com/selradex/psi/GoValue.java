/*
 * The value of a composite literal element: an expression or a nested literal value.
 */
package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoValue extends GoCompositeElement {
  @Nullable GoExpression getExpression();
  @Nullable GoLiteralValue getLiteralValue();
}
