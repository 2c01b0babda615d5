package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoVarOrConstDefinition extends GoNamedElement {
  /**
   * The expression whose value this definition takes, if it has one of its own.
   */
  @Nullable
  GoExpression findExpression();
}
