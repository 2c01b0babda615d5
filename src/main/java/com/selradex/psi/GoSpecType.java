/*
 * A type that wraps the type written in a type spec, which getType returns.
 */
package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoSpecType extends GoType {
  @Nullable GoType getType();
}
