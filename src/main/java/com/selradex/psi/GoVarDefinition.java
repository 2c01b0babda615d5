/*
 * A variable name being defined, with a reference of its own that may be null.
 */
package com.selradex.psi;

import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.Nullable;

public interface GoVarDefinition extends GoVarOrConstDefinition {
  @Nullable GoExpression findExpression();
  @Nullable PsiReference getReference();
}
