/*
 * A composite literal: its type, or a type reference, and the braced literal value.
 */
package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoCompositeLit extends GoExpression {
  @Nullable GoType getType();
  @Nullable GoLiteralValue getLiteralValue();
  @Nullable GoTypeReferenceExpression getTypeReferenceExpression();
}
