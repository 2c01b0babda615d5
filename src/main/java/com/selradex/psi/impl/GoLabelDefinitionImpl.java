/*
 * Represents the declaring occurrence of a label, the name before the colon; naming comes from
 * GoNamedElementImpl.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class GoLabelDefinitionImpl extends GoNamedElementImpl implements GoLabelDefinition {
  public GoLabelDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitLabelDefinition(this);
  }
}
