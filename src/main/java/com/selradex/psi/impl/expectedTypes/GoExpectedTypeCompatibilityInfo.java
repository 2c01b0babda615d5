/*
 * Pairs an expected type with the result of checking one value against it.
 * GoExpectedTypes.checkCompatibleWith can then return one entry per expected type, and a caller
 * can still tell which expectation failed. Both fields are set once and are never null.
 */
package com.selradex.psi.impl.expectedTypes;

import com.selradex.psi.impl.typesCompatibility.GoTypesCompatibilityInfo;
import org.jetbrains.annotations.NotNull;

/**
 * How a value fits one of its expected types.
 */
public final class GoExpectedTypeCompatibilityInfo {
  @NotNull private final GoExpectedType myExpectedType;
  @NotNull private final GoTypesCompatibilityInfo myCompatibilityInfo;

  public GoExpectedTypeCompatibilityInfo(@NotNull GoExpectedType expectedType, @NotNull GoTypesCompatibilityInfo compatibilityInfo) {
    myExpectedType = expectedType;
    myCompatibilityInfo = compatibilityInfo;
  }

  @NotNull
  public GoExpectedType getExpectedType() {
    return myExpectedType;
  }

  @NotNull
  public GoTypesCompatibilityInfo getCompatibilityInfo() {
    return myCompatibilityInfo;
  }
}
