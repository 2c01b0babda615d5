/*
 * PSI element for a function signature. It exposes the parameter list and the result as direct
 * children, and GoPsiImplUtil derives the result type.
 */
package com.selradex.psi.impl;

import com.selradex.psi.*;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSignatureImpl extends GoCompositeElementImpl implements GoSignature {
  public GoSignatureImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitor visitor) {
    visitor.visitSignature(this);
  }

  @Override @Nullable
  public GoParameters getParameters() {
    // Result parameters sit inside the GoResult child, so this gives only the inputs. GoReference
    // reads the results through getResult instead.
    return findChildByClass(GoParameters.class);
  }

  @Override @Nullable
  public GoResult getResult() {
    return findChildByClass(GoResult.class);
  }

  @Override @Nullable
  public GoType getResultType() {
    return GoPsiImplUtil.getResultType(this);
  }
}
