/*
 * One named constant; findExpression yields an expression for it, or null.
 */
package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoConstDefinition extends GoVarOrConstDefinition {
  @Nullable GoExpression findExpression();
}
