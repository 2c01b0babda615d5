/*
 * A struct field tag, held as a string literal that may be missing.
 */
package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoTag extends GoCompositeElement {
  @Nullable GoStringLiteral getStringLiteral();
}
