/*
 * Represents a variable's defining name. On top of the naming that GoNamedElementImpl gives, it
 * dispatches to visitVarDefinition and leaves findExpression and the possibly null reference to
 * GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoVarDefinitionImpl extends GoNamedElementImpl implements GoVarDefinition {
  public GoVarDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitVarDefinition(this);
  }

  @Override @Nullable
  public GoExpression findExpression() {
    return GoPsiImplUtil.findExpression(this);
  }

  @Override @Nullable
  public PsiReference getReference() {
    return GoPsiImplUtil.getReference(this);
  }
}
