package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoType extends GoCompositeElement {
  @Nullable
  GoTypeReferenceExpression getTypeReferenceExpression();
}
