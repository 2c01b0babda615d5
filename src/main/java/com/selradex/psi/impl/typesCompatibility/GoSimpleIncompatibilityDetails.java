package com.selradex.psi.impl.typesCompatibility;

/**
 * Reasons of an incompatibility that need no more facts.
 */
public enum GoSimpleIncompatibilityDetails implements GoTypesCompatibilityInfo.Details {
  /** nil where the expected type has no nil value. */
  CANNOT_BE_NIL,
  /** An argument spread with ... for a parameter that is not variadic. */
  INVALID_USE_OF_TRIPLE_DOT
}
