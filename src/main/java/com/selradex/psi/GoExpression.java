package com.selradex.psi;

import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.util.Value;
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

  /**
   * A constant expression in the sense of the Go spec, whether or not its value can be worked out.
   */
  default boolean isConstant() {
    return GoPsiImplUtil.isConstant(this);
  }

  /**
   * The value of a constant expression; null for other expressions and for invalid constants.
   */
  @Nullable
  default Value<?> getValue() {
    return GoPsiImplUtil.getValue(this);
  }
}
