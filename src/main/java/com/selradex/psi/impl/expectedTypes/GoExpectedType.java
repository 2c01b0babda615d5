package com.selradex.psi.impl.expectedTypes;

import com.selradex.psi.GoType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type that an expression is expected to have where it stands.
 */
public interface GoExpectedType {
  /**
   * The type; null where a kind of types is expected (such as anything to range over).
   */
  @Nullable
  GoType getType();

  /**
   * The expectation of a variadic parameter ...T: the type is T.
   */
  boolean isVariadic();

  @NotNull
  String getPresentationText();
}
