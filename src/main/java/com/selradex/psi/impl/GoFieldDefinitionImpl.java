/*
 * Represents the name of one declared struct field; naming comes from GoNamedElementImpl, and this
 * class only adds visitor dispatch.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class GoFieldDefinitionImpl extends GoNamedElementImpl implements GoFieldDefinition {
  public GoFieldDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitFieldDefinition(this);
  }
}
