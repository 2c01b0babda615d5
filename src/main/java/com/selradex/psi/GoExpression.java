package com.selradex.psi;

import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.Nullable;

public interface GoExpression extends GoTypeOwner, GoQualifier {
  @Nullable
  default GoType getGoUnderlyingType(@Nullable ResolveState context) {
    GoType type = getGoType(context);
    return type != null ? type.getUnderlyingType(this) : null;
  }

  /**
   * The expression inside any parentheses around it.
   */
  @Nullable
  default GoExpression unwrapParentheses() {
    return GoPsiImplUtil.unwrapParentheses(this);
  }
}
