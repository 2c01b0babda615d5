/*
 * Node for one parameter name. It is variadic when the parameter declaration holding it has a ...,
 * so args in args ...string reports true.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class GoParamDefinitionImpl extends GoNamedElementImpl implements GoParamDefinition {
  public GoParamDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitParamDefinition(this);
  }

  @Override
  public boolean isVariadic() {
    return GoPsiImplUtil.isVariadic(this);
  }
}
