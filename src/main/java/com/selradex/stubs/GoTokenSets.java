package com.selradex.stubs;

import com.selradex.GoTypes;
import com.intellij.psi.tree.TokenSet;

public interface GoTokenSets {
  /**
   * The arithmetic operators whose operands cannot be swapped without changing the result.
   */
  TokenSet ASYMMETRIC_ARITHMETIC_OPERATORS = TokenSet.create(GoTypes.MINUS, GoTypes.QUOTIENT, GoTypes.REMAINDER,
                                                             GoTypes.SHIFT_LEFT, GoTypes.SHIFT_RIGHT, GoTypes.BIT_CLEAR);
}
